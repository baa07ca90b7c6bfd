/*
 * Applies combo promotions to a basket: a bundle lists promotion items, each naming products and
 * quantities, and when the basket holds them all the matched lines are discounted down toward the
 * amount from computeDiscountMoney. apply first runs the customer's chosen expected rules and
 * then, when switched on, every rule. applyRule caps the number of uses and dispatches a
 * DiscountRequest through the session listener with this filter. matchesCondition orders items and
 * details by price and repeatedly matches whole bundles. It then splits the used lines and spreads
 * each bundle's discount over promotion items and then over lines.
 */
package app.discount.promotion.halfprice;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.checkout.discount.PromotionCalculator;
import app.discount.chain.DiscountRequest;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.promotion.BundleDiscount;
import app.checkout.promotion.PromotionItem;
import app.checkout.promotion.PromotionRule;
import app.checkout.promotion.SaleContainer;
import app.checkout.promotion.StepPrice;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;
import cn.garravan.valririo.checkout.vo.SelectPromotion;
import cn.garravan.valririo.checkout.vo.SelectPromotionGroup;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 功能描述:组合促销规则
 *
 */
public class ComboPromotionDiscount extends AbstractDiscountFilter {

	/**
	 * Model type returned by getModelType; apply uses it to pick expected rules and
	 * newCompositeGroup tags the models it builds with it.
	 */
	public static final DiscountModelType PROMOTION_TYPE = DiscountModelType.PROMOTION_COMBO;

	/**
	 * Orders basket items by their value in the given map, smallest first; every sorted item must
	 * be a key of the map, since a missing value makes compare fail on null.
	 */
	private class AscendingValueComparator implements Comparator<BasketItem> {

		private Map<BasketItem, BigDecimal> prices;

		public AscendingValueComparator(Map<BasketItem, BigDecimal> prices) {
			super();
			this.prices = prices;
		}

		@Override
		public int compare(BasketItem x, BasketItem y) {
			return prices.get(x).compareTo(prices.get(y));
		}
	}

	/**
	 * Orders details by their mapped value, largest first, by negating the comparison; with
	 * sellPriceByRule a detail whose product is absent maps to Long.MAX_VALUE and sorts to the
	 * front.
	 */
	private class ReverseValueComparator implements Comparator<StepPrice> {

		private Map<StepPrice, BigDecimal> prices;

		public ReverseValueComparator(Map<StepPrice, BigDecimal> prices) {
			super();
			this.prices = prices;
		}

		@Override
		public int compare(StepPrice x, StepPrice y) {
			return prices.get(x).compareTo(prices.get(y)) * -1;
		}
	}

	/**
	 * Key made of the bundle sequence, the pass rule's expiry time when one applies, and for each
	 * selected promotion its serial followed by quantity per use for each match key. Example: with
	 * use count 2, taking 4 of key A and 2 of key B appends the serial, then 2 (at
	 * MoneyUtils.SCALE) and A, then 1 and B.
	 */
	private String buildModelKey(SelectPromotionGroup group, PromotionRule passItem) {
		BundleDiscount promotion = (BundleDiscount) group.getPromotionGroup();
		StringBuilder sb = new StringBuilder();
		sb.append(promotion.getSequence());
		if (passItem != null) {
			sb.append(passItem.getExpireTime());
		}
		for (SelectPromotion sp : group.getSelectPromotions()) {
			sb.append(((PromotionItem) sp.getPromotion()).getSerial());
			// A TreeMap keeps match keys sorted, so the same lines selected in a different order
			// give the same key.
			Map<String, BigDecimal> matchSet = new TreeMap<String, BigDecimal>();
			for (SelectBasketItem item : sp.getSelectBasketItems()) {
				String matchKey = item.getBasketItem().getMatchKey();
				BigDecimal qty = matchSet.get(matchKey);
				if (qty == null)
					qty = BigDecimal.ZERO;
				matchSet.put(matchKey, qty.add(item.getUseQuantity()));
			}
			for (Object key : matchSet.keySet()) {
				sb.append(matchSet.get(key).divide(new BigDecimal(sp.getUseCount()), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
				sb.append(key);
			}
		}
		return sb.toString();
	}

	/**
	 * Sums the uses left, quantity limit minus uses counted in the session, over each customer
	 * pass rule whose positive group id equals this bundle's rule uid. Returns null when there is
	 * no customer, pass products are off, the list is null or nothing matches. Example: limits 5
	 * and 3 with 2 and 3 used give 3 + 0 = 3.
	 */
	private Integer countPassProductQuantity(DiscountSession session, BundleDiscount config) {
		DiscountContext context = session.getDiscountContext();
		Integer count = null;
		if (context.getCustomer() != null && context.getApplyPassProduct()) {
			List<PromotionRule> passItems = PromotionCalculator.getInstance().getCustomerPassProductDiscounts(session.getDiscountContext());
			if (passItems == null)
				return null;
			for (PromotionRule pi : passItems) {
				if ((pi.getGroupId() == null ? 0 : pi.getGroupId()) > 0 && pi.getGroupId() == config.getRuleInfo().getUid()) {
					int left = pi.getQuantityLimit() - session.countUseCount(pi);
					count = count == null ? left : count + left;
				}
			}
		}
		return count;
	}

	/**
	 * Keys each item to its total price under Enjoy_Promotion mode, the value sortItemsByPrice
	 * orders by.
	 */
	private Map<BasketItem, BigDecimal> priceByItem(List<BasketItem> items) {
		Map<BasketItem, BigDecimal> result = new HashMap<BasketItem, BigDecimal>();
		for (BasketItem item : items) {
			result.put(item, item.getTotalPrice(DiscountMode.Enjoy_Promotion));
		}
		return result;
	}

	/**
	 * Keys each detail to the sell price of the item findByProductUid returns for its serial, or
	 * Long.MAX_VALUE when none is found.
	 */
	private Map<StepPrice, BigDecimal> sellPriceByRule(List<BasketItem> items, List<StepPrice> rules) {
		Map<StepPrice, BigDecimal> result = new HashMap<StepPrice, BigDecimal>();
		for (StepPrice rule : rules) {
			BasketItem item = BasketItemSplitter.findByProductUid(items, rule.getSerial());
			result.put(rule, item == null ? new BigDecimal(Long.MAX_VALUE) : item.getSellPrice());
		}
		return result;
	}

	/**
	 * Caps how many times the bundle may be matched: Integer.MAX_VALUE, or 0 when a required
	 * coupon is missing, minus the config's earlier uses. The expected item's match count and, for
	 * rule type 3, the pass quantity (0 when null) can only lower it. Example: no coupon and 2
	 * earlier uses give 0 - 2 = -2, so applyRule stops.
	 */
	private int maxApplyCount(DiscountContext c, DiscountSession session, BundleDiscount config, ExpectedMatchingRuleItem expectedItem) {
		boolean hasCoupon = true;
		if (config.isCouponRequired() && c.getDiscountCredential().getCouponSize(config.getCouponInfo().getUid()) <= 0)
			hasCoupon = false;
		int count = (hasCoupon ? Integer.MAX_VALUE : 0) - session.countUsesByConfig(config);// 1次集合类型的方案最多使用MAXVALUE次
		if (expectedItem != null && expectedItem.getMatchCount() != null)
			count = Math.min(count, expectedItem.getMatchCount() == null ? 0 : expectedItem.getMatchCount());
		if (config.getRuleInfo().getType() == 3) {
			Integer passCount = countPassProductQuantity(session, config);
			return Math.min(count, passCount == null ? 0 : passCount);
		} else {
			return count;
		}
	}

	/**
	 * What the group and the promotion being built already claim of this line, so one line is not
	 * counted twice within a bundle.
	 */
	private BigDecimal usedQuantity(BasketItem item, SelectPromotionGroup group, SelectPromotion selectPromotion) {
		return group.getUseQuantity(item).add(selectPromotion.getUseQuantity(item));
	}

	/**
	 * An empty expected list allows any detail. Otherwise the first expected line with the
	 * detail's product decides: its quantity minus what the group and promotion use of all
	 * remaining lines with that product must cover the detail's need. Example: expected 5, used 3,
	 * need 2 gives true. No such line gives false.
	 */
	private boolean hasEnoughQuantity(SelectPromotionGroup group, SelectPromotion selectPromotion, StepPrice item, List<BasketItem> remainItems,
			ExpectedMatchingRuleItem expectedItem) {
		if (expectedItem.getBasketItems().size() <= 0)
			return true;
		BigDecimal need = item.getPrice();
		for (BasketItem expectedBasketItem : expectedItem.getBasketItems()) {
			if (expectedBasketItem.getProductUid() != item.getSerial()) {
				continue;
			}
			List<BasketItem> realItems = BasketItemSplitter.filterByProductUid(remainItems, expectedBasketItem.getProductUid());
			BigDecimal usedQ = BigDecimal.ZERO;
			for (BasketItem realItem : realItems) {
				usedQ = usedQ.add(group.getUseQuantity(realItem).add(selectPromotion.getUseQuantity(realItem)));
			}
			return expectedBasketItem.getQuantity().subtract(usedQ).compareTo(need) >= 0;
		}
		return false;
	}

	/**
	 * Wraps the config, or its clone when isClone is set, in a model of this filter's type. When
	 * the per-user switch is on, a product-discount model is added as a combined model, which
	 * applyRule passes with the main model to session.getItemsForModels.
	 */
	private DiscountCompositeGroup newCompositeGroup(DiscountContext context, DiscountSession session, BundleDiscount config, boolean isClone) {
		DiscountModel discountModel = new DiscountModel(getModelType(), isClone ? (BundleDiscount) config.clone() : config);
		DiscountCompositeGroup comboGroup = new DiscountCompositeGroup(session, discountModel);
		if (DiscountSwitch.comboSuperProductDiscount(context.getUserId()))
			comboGroup.addCombinedDiscountModel(new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_DISCOUNT));
		return comboGroup;
	}

	private void sortItemsByPrice(List<BasketItem> remainItems) {
		// 按商品的总价升序排列
		Map<BasketItem, BigDecimal> pricePair = priceByItem(remainItems);
		Collections.sort(remainItems, new AscendingValueComparator(pricePair));
	}

	/**
	 * No-op without details or basket items; otherwise sorts the details in place, dearest
	 * matching product first.
	 */
	private void sortRulesByPrice(List<BasketItem> remainItems, List<StepPrice> details) {
		if (details == null || remainItems.isEmpty())
			return;
		Map<StepPrice, BigDecimal> pricePair = sellPriceByRule(remainItems, details);
		Collections.sort(details, new ReverseValueComparator(pricePair));
	}

	/**
	 * Splits each selected line to exactly the quantity used, points the selection at the split
	 * item and moves it to the request's unmatched items. applyItemDiscount works on the item's
	 * whole quantity, so it depends on this split.
	 */
	private void splitSelectedItems(DiscountRequest request, SelectPromotionGroup group) {
		DiscountSession session = request.getSession();
		for (SelectPromotion sp : group.getSelectPromotions()) {
			for (SelectBasketItem sbi : sp.getSelectBasketItems()) {
				BasketItem newItem = BasketItemSplitter.split(session, sbi.getBasketItem(), sbi.getUseQuantity());
				sbi.setBasketItem(newItem);
				request.moveToUnmatched(newItem);
			}
		}
	}

	// 应用促销规则到选中的商品
	private void applyRule(DiscountContext context, DiscountSession session, BundleDiscount config, ExpectedMatchingRuleItem expectedItem) {
		// Zero or less means no use is allowed, so nothing is matched.
		int count = maxApplyCount(context, session, config, expectedItem);
		if (count <= 0)
			return;

		// Not cloned: this group only supplies the models for selecting remaining items and
		// travels in the request.
		DiscountCompositeGroup comboGroup = newCompositeGroup(context, session, config, false);

		// 提取匹配剩余的款项明细
		List<BasketItem> remainItems = session.getItemsForModels(comboGroup.getDiscountModel(), comboGroup.getCombinedDiscountModels());
		if (remainItems.size() <= 0)
			return;

		// 查找匹配的方案
		DiscountRequest request = new DiscountRequest(context, session, comboGroup, config, remainItems, expectedItem, count);
		// Hands the request and this filter to the session listener; matchesCondition reads the
		// same request fields to do the matching and discounting.
		session.getListener().dispatch(request, this);
	}

	// 查找方案中指定的商品
	private boolean matchAllItems(SelectPromotionGroup group, SelectPromotion selectPromotion, List<BasketItem> remainItems, ExpectedMatchingRuleItem expectedItem) {
		// Each detail must match once; the first failure ends the match.
		for (StepPrice item : ((PromotionItem) selectPromotion.getPromotion()).getDetails()) {
			if (!matchItem(group, selectPromotion, item, remainItems, expectedItem))
				return false;
		}
		return true;
	}

	/**
	 * The detail's price is read as the quantity needed. Lines with its product are taken in list
	 * order, each giving at most what is left after earlier claims. Example: need 3 and lines with
	 * 2 and 5 left give selections of 2 and 1. Selections are kept only when the whole need is
	 * met, so a partial match claims nothing.
	 */
	private boolean matchItem(SelectPromotionGroup group, SelectPromotion selectPromotion, StepPrice item, List<BasketItem> remainItems, ExpectedMatchingRuleItem expectedItem) {
		if (expectedItem != null && !hasEnoughQuantity(group, selectPromotion, item, remainItems, expectedItem))
			return false;

		List<SelectBasketItem> tmp = new ArrayList<SelectBasketItem>();
		BigDecimal need = item.getPrice();
		for (BasketItem remainItem : remainItems) {
			if (item.getSerial() != remainItem.getProductUid())
				continue;

			BigDecimal old = usedQuantity(remainItem, group, selectPromotion); // 该商品此方案已使用的数量
			BigDecimal left = remainItem.getQuantity().subtract(old);
			if (left.compareTo(BigDecimal.ZERO) <= 0)
				continue;
			if (need.compareTo(left) < 0)
				left = need;
			SelectBasketItem sbi = new SelectBasketItem(remainItem, left);
			sbi.setPromotion(item);
			tmp.add(sbi);
			need = need.subtract(left);
			if (need.compareTo(BigDecimal.ZERO) <= 0)
				break; // 跳出商品循环
		}
		boolean fullfill = need.compareTo(BigDecimal.ZERO) <= 0;
		if (fullfill) {// 方案指定的商品全已使用
			// 记录使用的款项内容
			for (SelectBasketItem sbi : tmp)
				selectPromotion.addSelectBasketItem(sbi);
		}
		return fullfill;
	}

	// 在购物蓝款项集合中寻找满足指定的活动商品的集合
	private boolean matchPromotions(DiscountContext context, SelectPromotionGroup group, List<BasketItem> remainItems, ExpectedMatchingRuleItem expectedItem) {
		// Every promotion item of the bundle must match. A zero total amount means each detail is
		// required once; otherwise details repeat up to the total amount. One failure rejects the
		// whole group.
		for (PromotionItem promotion : ((BundleDiscount) group.getPromotionGroup()).getItems()) {
			SelectPromotion selectPromotion = new SelectPromotion(promotion, 1);
			if (BigDecimal.ZERO.compareTo(promotion.getTotalAmount()) == 0) {
				if (!matchAllItems(group, selectPromotion, remainItems, expectedItem)) {
					return false;
				}
			} else if (!matchRepeatedly(group, selectPromotion, remainItems, expectedItem)) {
				return false;
			}
			group.getSelectPromotions().add(selectPromotion);
		}
		return true;
	}

	// 重复达成促销条件, amount 重复总次数
	private boolean matchRepeatedly(SelectPromotionGroup group, SelectPromotion selectPromotion, List<BasketItem> remainItems, ExpectedMatchingRuleItem expectedItem) {
		// Counts matches across details in order: a detail repeats until the count reaches the
		// total amount, and the next detail continues from that count. Example: total 3, with
		// detail A matching twice and B once, returns true after B. Running out of details first
		// returns false.
		PromotionItem promotion = (PromotionItem) selectPromotion.getPromotion();
		BigDecimal count = BigDecimal.ZERO;
		for (StepPrice item : promotion.getDetails()) {
			while (matchItem(group, selectPromotion, item, remainItems, expectedItem)) {
				count = count.add(BigDecimal.ONE);
				if (count.compareTo(promotion.getTotalAmount()) == 0)
					break;
			}
			if (count.compareTo(promotion.getTotalAmount()) == 0)
				return true;
		}
		return false;
	}

	/**
	 * With a pass-product config, adds a zero-money PROMOTION_COMBO marker plus a
	 * CUSTOMER_PASS_PRODUCT_DISCOUNT that carries the money. Rate is (sellMoney - money) /
	 * sellMoney times FULL_DISCOUNT, or FULL_DISCOUNT when sell money is zero. Price cut is
	 * sellPrice minus the rounded new unit price. Example: sellMoney 50, quantity 2, sellPrice 25
	 * and money 10 give ratio 0.8 and cut 25 - 20 = 5.
	 */
	private void applyItemDiscount(DiscountSession session, DiscountCompositeGroup group, SelectBasketItem sbi, BigDecimal matchDiscountMoney) {
		BasketItem item = sbi.getBasketItem();
		BigDecimal sellMoney = item.getSellMoneyAfterDiscount();
		BigDecimal sellPrice = item.getSellPriceAfterDiscount();
		if (group.getDiscountModel().getPromotionRuleConfiguration().isPassProductDiscount()) {
			DiscountComposite comboDiscount = new DiscountComposite(group);
			comboDiscount.setDiscountMode(DiscountMode.Enjoy_Promotion);
			comboDiscount.setSubjectType(SubjectType.Goods);
			comboDiscount.setCalculateType(CalculateType.Money);
			comboDiscount.setDiscountType(DiscountType.PROMOTION_COMBO);
			comboDiscount.setQuantity(item.getQuantity());
			comboDiscount.setDiscountPrice(BigDecimal.ZERO);
			comboDiscount.setDiscount(MoneyUtils.FULL_DISCOUNT);
			comboDiscount.setDiscountMoney(BigDecimal.ZERO);
			comboDiscount.setCredentialPrice(sellPrice);
			comboDiscount.setCredentialMoney(sellMoney);
			item.addDiscountComposite(comboDiscount);

			DiscountComposite myDiscount = new DiscountComposite(group);
			myDiscount.setDiscountMode(DiscountMode.Enjoy_Promotion);
			myDiscount.setSubjectType(SubjectType.Goods);
			myDiscount.setCalculateType(CalculateType.Money);
			myDiscount.setDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
			myDiscount.setQuantity(item.getQuantity());
			myDiscount.setDiscount(sellMoney.compareTo(BigDecimal.ZERO) == 0 ? MoneyUtils.FULL_DISCOUNT
					: MoneyUtils.roundDiscount(sellMoney.subtract(matchDiscountMoney).divide(sellMoney, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtils.FULL_DISCOUNT)));
			myDiscount.setDiscountMoney(matchDiscountMoney);
			myDiscount.setDiscountPrice(sellPrice.subtract(MoneyUtils.roundPrice(sellMoney.subtract(matchDiscountMoney).divide(item.getQuantity(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP))));
			myDiscount.setCredentialPrice(sellPrice);
			myDiscount.setCredentialMoney(sellMoney);
			item.addDiscountComposite(myDiscount);
		} else {
			// The detail's adjust times the quantity is taken off first. Example: adjust 1 on
			// quantity 2 turns 10 into 8 before rate and price are worked out.
			matchDiscountMoney = matchDiscountMoney.subtract(MoneyUtils.roundMoney(((StepPrice) sbi.getPromotion()).getAdjust().multiply(item.getQuantity())));
			DiscountComposite myDiscount = new DiscountComposite(group);
			myDiscount.setDiscountMode(DiscountMode.Enjoy_Promotion);
			myDiscount.setSubjectType(SubjectType.Goods);
			myDiscount.setCalculateType(CalculateType.Money);
			myDiscount.setDiscountType(DiscountType.PROMOTION_COMBO);
			myDiscount.setQuantity(item.getQuantity());
			myDiscount.setDiscount(sellMoney.compareTo(BigDecimal.ZERO) == 0 ? MoneyUtils.FULL_DISCOUNT
					: MoneyUtils.roundDiscount(sellMoney.subtract(matchDiscountMoney).divide(sellMoney, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtils.FULL_DISCOUNT)));
			myDiscount.setDiscountMoney(matchDiscountMoney);
			myDiscount.setDiscountPrice(sellPrice.subtract(MoneyUtils.roundPrice(sellMoney.subtract(matchDiscountMoney).divide(item.getQuantity(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP))));
			myDiscount.setCredentialPrice(sellPrice);
			myDiscount.setCredentialMoney(sellMoney);
			item.addDiscountComposite(myDiscount);
		}
	}

	// 将套餐打折金额分摊到各个明细项
	private void applyGroupDiscount(DiscountContext c, DiscountSession session, SelectPromotionGroup group, ExpectedMatchingRuleItem expectedItem) {

		// 新建一个组合折扣
		DiscountCompositeGroup comboGroup = newCompositeGroup(c, session, (BundleDiscount) group.getPromotionGroup(), true);
		// The cloned config of the new model, the one the pass uid and key below are set on.
		BundleDiscount config = (BundleDiscount) comboGroup.getDiscountModel().getPromotionRuleConfiguration();

		// 使用自增阶梯减免一口价，需要对方案进行协调
		PromotionRule passItem = findPassProductItem(session, config);// 返回符合方案明细的减免规则明细
		if (passItem != null) {
			comboGroup.getDiscountModel().getPromotionRuleConfiguration().getPassProduct().setUid(passItem.getExpireTime());
		}
		// 设置覆盖方案优惠标记
		comboGroup.getDiscountModel().setModelKey(buildModelKey(group, passItem));

		// 标记第一次，设置使用次数
		comboGroup.addUseCount(group.getUseCount());

		// 如果套餐是根据预期折扣记录使用的，记录使用标记
		if (expectedItem != null) {
			comboGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedItem, group.getUseCount()));
		}

		BigDecimal total = group.getTotalDiscountedSellMoney(); // 可以优惠的销售金额
		BigDecimal discountMoney = computeDiscountMoney(session, c, config, passItem);
		// Discount is the group's original sell money minus the computed amount, capped at the
		// money still discountable. Example: original 120, amount 80 and discountable 100 give 40;
		// amount 10 gives 110, capped to 100.
		BigDecimal groupDiscountMoney = group.getTotalOriginalSellMoney().subtract(discountMoney);
		if (groupDiscountMoney.compareTo(total) > 0)
			groupDiscountMoney = total;

		// Spreads the discount over selected promotions by their share of discountable money. The
		// promotion at which totalRest reaches zero takes what remains, so rounding neither loses
		// nor adds money. Example: total 100, discount 30 and shares 40 and 60 give 12 then 18.
		BigDecimal totalRest = total;
		BigDecimal discountRest = groupDiscountMoney;

		// 计算分摊到促销明细的金额
		for (int i = 0; i < group.getSelectPromotions().size(); i++) {
			SelectPromotion selectPromotion = group.getSelectPromotions().get(i);

			// 计算促销明细应该分摊到的金额
			BigDecimal promotionMoney = selectPromotion.getTotalDiscountedSellMoney();
			totalRest = totalRest.subtract(promotionMoney);
			// 已到最后一项
			if (totalRest.compareTo(BigDecimal.ZERO) == 0) {
				distributeDiscount(c, session, comboGroup, selectPromotion, discountRest);
				discountRest = BigDecimal.ZERO;
			} else {
				// A zero total gives zero portions instead of a division by zero.
				BigDecimal promotionDiscountMoney = total.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
						: MoneyUtils.roundMoney(groupDiscountMoney.multiply(promotionMoney).divide(total, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
				distributeDiscount(c, session, comboGroup, selectPromotion, promotionDiscountMoney);
				discountRest = discountRest.subtract(promotionDiscountMoney);
			}
		}
	}

	/**
	 * Same proration within one promotion, over its lines from last to first; the line at which
	 * psRest hits zero takes the remainder. Example: 12 over lines of 25 then 15 gives 12*15/40 =
	 * 4.5 to the later line and 7.5 to the earlier.
	 */
	private void distributeDiscount(DiscountContext c, DiscountSession session, DiscountCompositeGroup comboGroup, SelectPromotion selectPromotion, BigDecimal promotionDiscountMoney) {
		BigDecimal promotionMoney = selectPromotion.getTotalDiscountedSellMoney();
		BigDecimal psRest = promotionMoney;
		BigDecimal promotionDiscountRest = promotionDiscountMoney;

		for (int j = selectPromotion.getSelectBasketItems().size() - 1; j >= 0; j--) {
			SelectBasketItem sbi = selectPromotion.getSelectBasketItems().get(j);
			BigDecimal itemMoney = sbi.getDiscountedSellMoney();
			psRest = psRest.subtract(itemMoney);
			// 已到最后一项
			if (psRest.compareTo(BigDecimal.ZERO) == 0) {
				applyItemDiscount(session, comboGroup, sbi, promotionDiscountRest);
				promotionDiscountRest = BigDecimal.ZERO;
			} else {
				BigDecimal itemDiscountMoney = promotionMoney.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
						: MoneyUtils.roundMoney((promotionDiscountMoney.multiply(itemMoney)).divide(promotionMoney, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
				applyItemDiscount(session, comboGroup, sbi, itemDiscountMoney);
				promotionDiscountRest = promotionDiscountRest.subtract(itemDiscountMoney);
			}
		}

	}

	// 查找有效的自增阶梯一口价,满时返回null
	private PromotionRule findPassProductItem(DiscountSession session, BundleDiscount config) {
		DiscountContext context = session.getDiscountContext();
		if (context.getCustomer() != null && context.getApplyPassProduct()) {
			List<PromotionRule> passItems = PromotionCalculator.getInstance().getCustomerPassProductDiscounts(session.getDiscountContext());
			if (passItems == null)
				return null;
			for (PromotionRule pi : passItems) {
				if ((pi.getGroupId() == null ? 0 : pi.getGroupId()) > 0 && pi.getGroupId() == config.getRuleInfo().getUid()) {
					if ((pi.getQuantityLimit() - session.countUseCount(pi)) <= 0)
						continue;
					return pi;
				}
			}
		}
		return null;
	}

	/**
	 * Without a pass rule the bundle's configured amount is used. With one, the discount amount,
	 * or the base amount when null, is split into equal rounded daily parts over the effective
	 * days.
	 */
	private BigDecimal computeDiscountMoney(DiscountSession session, DiscountContext context, BundleDiscount config, PromotionRule passItem) {
		if (passItem == null)
			return config.getAmount();
		BigDecimal baseMoney = passItem.getDiscountAmount();
		if (baseMoney == null)
			baseMoney = passItem.getBaseAmount();
		int effectDays = passItem.calcEffectiveDays(context);
		BigDecimal discountMoney = MoneyUtils.roundMoney(baseMoney.divide(new BigDecimal(effectDays), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
		long rest = passItem.getQuantityLimit() - session.countUseCount(passItem);
		// rest is the quantity limit minus the uses already counted, so rest - 1 == 0 means only this use is
		// left.
		if (rest - 1 == 0) {
			// The last use takes the base minus the other days' parts, so the parts add up to the
			// base. Example: 100 over 3 days with parts rounded to 33.33 gives 100 - 66.66 =
			// 33.34.
			return baseMoney.subtract(discountMoney.multiply(new BigDecimal(--effectDays)));
		} else {
			return discountMoney;
		}
	}

	@Override
	public void apply(DiscountContext context, DiscountSession session) {
		// No combo rules for this context means nothing to apply.
		List<BundleDiscount> rules = findDiscountItems(context, session);
		if (rules.size() <= 0) {
			return;
		}

		// 应用客户已经选中的规则
		List<ExpectedMatchedRuleItem> matchedRules = context.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(getModelType(), session.getExpectedRuleItems2());
		if (matchedRules.size() > 0) {
			for (BundleDiscount config : rules) {
				// Walks backwards so remove(i) cannot skip an entry. Each consumed expected rule
				// is removed so later configs do not reapply it, and the outer loop stops once all
				// are used.
				for (int i = matchedRules.size() - 1; i >= 0; i--) {
					ExpectedMatchedRuleItem matchItem = matchedRules.get(i);
					ExpectedMatchingRuleItem rule = matchItem.getExpectedRuleItem();
					if (config.getRuleInfo().getUid() == rule.getRuleUid()) {
						applyRule(context, session, config, rule);
						matchedRules.remove(i);
					}
				}
				if (matchedRules.size() <= 0)
					break;
			}
		}

		// 非重算且开启自动匹配时，应用所有匹配的规则
		if (!session.isRecalculating() && DiscountSwitch.comboShallAutoMatch(context.getUserId())) {
			for (BundleDiscount config : rules)
				applyRule(context, session, config, null);
		}
	}

	@Override
	public DiscountModelType getModelType() {
		return PROMOTION_TYPE;
	}

	/**
	 * Fixed code for this filter type.
	 */
	public long getTypeCode() {
		return 1000020000l;
	}

	@Override
	protected <T extends SaleContainer> List<T> adjustItems(DiscountContext context, DiscountSession session, List<T> promotions) {
		List<Long> productUids = BasketItemSplitter.collectProductUids(session.getBasketItems2());
		List<T> result = new ArrayList<T>();
		for (T st : promotions) {
			BundleDiscount node = (BundleDiscount) st;
			List<PromotionItem> pisssr = ApiProvider.getInstance().getComboPromotionItems(context.getUserId(), node.getSequence());
			node.setItems(pisssr);
			List<PromotionItem> newPis = new ArrayList<PromotionItem>();
			for (PromotionItem pi : node.getItems()) {
				List<StepPrice> newSpis = new ArrayList<StepPrice>();
				for (StepPrice spis : pi.getDetails()) {
					if (productUids.contains(spis.getSerial())) {
						newSpis.add(spis);
					} else if (BigDecimal.ZERO.compareTo(pi.getTotalAmount()) == 0) {
						newSpis.clear();
						break;
					}
				}
				if (newSpis.size() <= 0) {
					newPis.clear();
					break;
				}
				PromotionItem newPi = pi.clone();
				newPi.setDetails(newSpis);
				newPis.add(newPi);
			}
			if (newPis.size() <= 0)
				continue;
			BundleDiscount newNode = (BundleDiscount) node.clone();
			newNode.setItems(newPis);
			result.add((T) newNode);
		}
		return result;
	}

	@Override
	public List<BundleDiscount> loadCouponItems(Integer userId, Date now, Long customerId) {
		return ApiProvider.getInstance().getComboPromotions(userId, now, customerId);
	}

	@Override
	public boolean matchesCondition(DiscountRequest request) {
		DiscountContext context = request.getContext();
		DiscountSession session = request.getSession();
		BundleDiscount config = (BundleDiscount) request.getConfig();
		List<BasketItem> remainItems = request.getMatchedItems();
		ExpectedMatchingRuleItem expectedItem = request.getExpectedItem();
		int count = request.getLevel();

		// Unless the bind type is 3, details go dearest product first and lines by ascending total
		// price. matchItem then takes cheaper lines first, and matchRepeatedly fills its quota
		// from the dearest detail first.
		if (expectedItem == null || expectedItem.getBindType() != 3) {
			// 按商品价格为规则重新从大到小排序
			for (PromotionItem promotion : config.getItems())
				sortRulesByPrice(remainItems, promotion.getDetails());

			// 按商品的总价升序排列
			sortItemsByPrice(remainItems);
		}

		boolean matched = false;
		// Up to the request level rounds, each a fresh group with use count 1. The first failed
		// match stops the loop, and the result tells whether any round matched.
		for (int i = 0; i < count; i++) {
			SelectPromotionGroup group = new SelectPromotionGroup(config, 1);
			if (!matchPromotions(context, group, remainItems, expectedItem)) {
				break;
			}
			matched = true;
			// 拆分匹配的款项
			splitSelectedItems(request, group);

			// 应用折扣
			applyGroupDiscount(context, session, group, expectedItem);
		}

		return matched;
	}
}
