package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.util.DecimalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品优惠明细: the basket lines of one product that went through the same discount group, as a
 * receipt shows them. The discount result (a DiscountedBasket or a DiscountSession) is kept only as
 * the source the lines came from.
 */
public class BasketItemDiscount {

	private Object discountResult;
	private long productUid;
	private BigDecimal basketItemSellPrice;
	private Long promotionRuleUid;
	private BigDecimal quantity;
	private GroupPage groupPage;
	private List<BasketItem> basketItems = new ArrayList<BasketItem>();

	public BasketItemDiscount(Object discountResult, long productUid) {
		this.discountResult = discountResult;
		this.productUid = productUid;
	}

	public Object getDiscountResult() {
		return discountResult;
	}

	public long getProductUid() {
		return productUid;
	}

	public BigDecimal getBasketItemSellPrice() {
		return basketItemSellPrice;
	}

	public void setBasketItemSellPrice(BigDecimal basketItemSellPrice) {
		this.basketItemSellPrice = basketItemSellPrice;
	}

	public Long getPromotionRuleUid() {
		return promotionRuleUid;
	}

	public void setPromotionRuleUid(Long promotionRuleUid) {
		this.promotionRuleUid = promotionRuleUid;
	}

	public void setPromotionRuleUid(long promotionRuleUid) {
		this.promotionRuleUid = promotionRuleUid;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public List<BasketItem> getBasketItems() {
		return basketItems;
	}

	public void setBasketItems(List<BasketItem> basketItems) {
		this.basketItems = basketItems;
	}

	public GroupPage getGroupPage() {
		return groupPage;
	}

	public void setGroupPage(GroupPage groupPage) {
		this.groupPage = groupPage;
	}

	/**
	 * Lines of a promotion are paged under that promotion: the page names the rule, so lines of
	 * different promotions never share a receipt group. Lines without a rule (null or 0) have no
	 * page.
	 */
	public void groupBy(Long promotionRuleUid) {
		if (promotionRuleUid == null || promotionRuleUid == 0) {
			this.groupPage = null;
			return;
		}
		GroupPage page = new GroupPage();
		page.setGroupPromotionRuleUid(promotionRuleUid);
		page.setRulePageInGroup(String.valueOf(promotionRuleUid));
		this.groupPage = page;
	}

	public void groupBy(long promotionRuleUid) {
		groupBy(Long.valueOf(promotionRuleUid));
	}

	/**
	 * The lines' composites, each line's grouped by discount (see BasketItem.groupDiscountComposites).
	 */
	public List<DiscountComposite> getDiscountComposites() {
		List<DiscountComposite> result = new ArrayList<DiscountComposite>();
		for (BasketItem basketItem : basketItems) {
			result.addAll(basketItem.groupDiscountComposites());
		}
		return result;
	}

	/**
	 * The discount types the lines carry, each once. NONE entries (lines tied to a group without
	 * a discount) are left out.
	 */
	public List<DiscountType> getDiscountTypes() {
		List<DiscountType> types = new ArrayList<DiscountType>();
		for (BasketItem basketItem : basketItems) {
			for (DiscountComposite composite : basketItem.getDiscountComposites()) {
				DiscountType type = composite.getDiscountType();
				if (type != null && type != DiscountType.NONE && !types.contains(type)) {
					types.add(type);
				}
			}
		}
		return types;
	}

	/**
	 * The share still paid, in percent: the lines' discounted goods money over their original
	 * goods money. 100 when nothing was taken off or there is no money.
	 */
	public BigDecimal getDiscount() {
		BigDecimal original = BigDecimal.ZERO;
		BigDecimal discounted = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			original = original.add(basketItem.getTotalOriginalMoney(null));
			discounted = discounted.add(basketItem.getTotalMoney(null));
		}
		if (original.compareTo(BigDecimal.ZERO) == 0) {
			return DecimalUtil.HUNDRED;
		}
		return DecimalUtil.roundDiscount(discounted.divide(original, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
	}

	/**
	 * The customer pass product a pass discount of these lines used, or null.
	 */
	public Long getAppliedCustomerPassProductUid() {
		for (BasketItem basketItem : basketItems) {
			for (DiscountComposite composite : basketItem.getDiscountComposites()) {
				if (composite.getDiscountType() != DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) {
					continue;
				}
				DiscountModel model = composite.getDiscountCompositeGroup().getDiscountModel();
				if (model.getPromotionRuleConfiguration() != null) {
					long uid = model.getPromotionRuleConfiguration().getPromotionPackage().getUid();
					if (uid > 0) {
						return uid;
					}
				}
			}
		}
		return null;
	}

	public BigDecimal getTotalMoney(DiscountMode discountMode) {
		BigDecimal total = BigDecimal.ZERO;
		for (BasketItem basketItem : basketItems) {
			total = total.add(basketItem.getTotalMoney(discountMode));
		}
		return total;
	}

	/**
	 * Whether another entry can be shown on the same receipt line as this one: same product, same
	 * sell price, same promotion rule and same page.
	 */
	public boolean canMerge(BasketItemDiscount other) {
		if (other.productUid != productUid) {
			return false;
		}
		if (basketItemSellPrice == null ? other.basketItemSellPrice != null
				: other.basketItemSellPrice == null || basketItemSellPrice.compareTo(other.basketItemSellPrice) != 0) {
			return false;
		}
		long rule = promotionRuleUid == null ? 0 : promotionRuleUid;
		long otherRule = other.promotionRuleUid == null ? 0 : other.promotionRuleUid;
		if (rule != otherRule) {
			return false;
		}
		if (groupPage == null || other.groupPage == null) {
			return groupPage == other.groupPage;
		}
		return groupPage.isSame(other.groupPage);
	}
}
