package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.request.PromotionRuleConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品优惠明细组: the receipt entries that one discount group (a promotion, or one plain line)
 * produced, with how many times the group applies.
 */
public class BasketItemDiscountGroup {

	private Object discountResult;
	private PromotionRuleConfiguration promotionRule;
	private Long promotionRuleUid;
	private BigDecimal quantity;
	private List<BasketItemDiscount> basketItemDiscounts = new ArrayList<BasketItemDiscount>();

	public Object getDiscountResult() {
		return discountResult;
	}

	/**
	 * The DiscountedBasket or DiscountSession the entries come from.
	 */
	public void setDiscountResult(Object discountResult) {
		this.discountResult = discountResult;
	}

	public PromotionRuleConfiguration getPromotionRule() {
		return promotionRule;
	}

	public void setPromotionRule(PromotionRuleConfiguration promotionRule) {
		this.promotionRule = promotionRule;
	}

	/**
	 * The rule uid given, or else the uid of the group's promotion rule; null without either.
	 */
	public Long getPromotionRuleUid() {
		if (promotionRuleUid != null) {
			return promotionRuleUid;
		}
		if (promotionRule != null && promotionRule.hasPromotionRule()) {
			return promotionRule.getPromotionRule().getUid();
		}
		return null;
	}

	public void setPromotionRuleUid(Long promotionRuleUid) {
		this.promotionRuleUid = promotionRuleUid;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public void addBasketItemDiscount(BasketItemDiscount basketItemDiscount) {
		basketItemDiscounts.add(basketItemDiscount);
	}

	public List<BasketItemDiscount> getBasketItemDiscounts() {
		return basketItemDiscounts;
	}

	/**
	 * SPLIT gives the entries as they are, one per basket line. MERGE puts entries of the same
	 * product, price, rule and page into one, their lines and quantities added up, in order of
	 * first appearance.
	 */
	public List<BasketItemDiscount> getBasketItemDiscounts(BasketItemDiscountMergeType mergeType) {
		if (mergeType != BasketItemDiscountMergeType.MERGE) {
			return basketItemDiscounts;
		}
		List<BasketItemDiscount> merged = new ArrayList<BasketItemDiscount>();
		for (BasketItemDiscount discount : basketItemDiscounts) {
			BasketItemDiscount target = null;
			for (BasketItemDiscount candidate : merged) {
				if (candidate.canMerge(discount)) {
					target = candidate;
					break;
				}
			}
			if (target == null) {
				BasketItemDiscount copy = new BasketItemDiscount(discount.getDiscountResult(), discount.getProductUid());
				copy.setBasketItemSellPrice(discount.getBasketItemSellPrice());
				copy.setPromotionRuleUid(discount.getPromotionRuleUid());
				copy.setGroupPage(discount.getGroupPage());
				copy.setQuantity(discount.getQuantity());
				copy.getBasketItems().addAll(discount.getBasketItems());
				merged.add(copy);
			} else {
				for (BasketItem basketItem : discount.getBasketItems()) {
					if (!target.getBasketItems().contains(basketItem)) {
						target.getBasketItems().add(basketItem);
					}
				}
				BigDecimal quantity = discount.getQuantity() == null ? BigDecimal.ZERO : discount.getQuantity();
				target.setQuantity(target.getQuantity() == null ? quantity : target.getQuantity().add(quantity));
			}
		}
		return merged;
	}

	/**
	 * The money of all the group's lines in the mode (null: goods and every fee).
	 */
	public BigDecimal getTotalMoney(DiscountMode discountMode) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItemDiscount discount : basketItemDiscounts) {
			total = total.add(discount.getTotalMoney(discountMode));
		}
		return total;
	}
}
