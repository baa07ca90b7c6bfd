/*
 * Implements a "second item at a reduced rate" promotion, and each instance registers itself with
 * the model registry when it is constructed. prepareRules drops snapshots that have no eligible
 * basket items. selectBasketItems narrows items with the handler's filter and then by product
 * scope, and computeQuota limits how many times a rule may fire. executePromotion sorts the items
 * ascending and runs passes. Each pass checks that at least two units qualify, picks one unit from
 * the front as discounted and one from the back at full price, splits those units off, moves them
 * to the removed set and attaches composites to them.
 */
package cn.garravan.valririo.checkout.discount.gift;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.SortOrder;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.rule.basic.BasketItemAllTagScopeFilter;
import cn.garravan.valririo.checkout.discount.request.ProductRef;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.discount.request.SecondProductRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.PromotionReason;
import cn.garravan.valririo.checkout.vo.PromotionReasonType;
import cn.garravan.valririo.checkout.vo.SelectBasketItem;
import cn.garravan.valririo.checkout.vo.SortData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductHalfPriceDiscount extends AbstractPromotionStrategy {
	public ProductHalfPriceDiscount() {
		DiscountModelRegistry.getInstance().register(this);
	}

	@Override
	public DiscountModelType getDiscountModelType() {
		return DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE;
	}

	/**
	 * 商品第二件半价的促销规则
	 */
	@Override
	public List<SecondProductRule> queryRules(Integer promotionType, Date calcTime, Long sellerId) {
		return QueryHolder.getQuery().getProductHalfPriceRules(promotionType, calcTime, sellerId);
	}

	@Override
	public DiscountCompositeGroup createCompositeGroup(DiscountContext discountContext,
			PromotionSnapshot promotionSnapshot, boolean needClone) {
		// The snapshot is copied only when needClone is true. addGroupComposites asks for a copy
		// so each applied group holds its own snapshot, while selectBasketItems passes false
		// because its group is only used for filtering.
		DiscountModel dm = new DiscountModel(getDiscountModelType(), needClone ? promotionSnapshot.copySnapshot() : promotionSnapshot);
		DiscountCompositeGroup dcg = new DiscountCompositeGroup(dm);
		if (promotionSnapshot.getPromotionRule().isEnjoyCustomerDiscount()) {
			// 是否支持叠加会员时，则将会员从属至该活动里面
			dcg.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
		}
		return dcg;
	}

	/**
	 * Picks made within one pass, keyed by basket line. Primary entries are full-price units and
	 * secondary entries are discounted units.
	 */
	private static class SelectionState {

		private SortData<BasketItem, SelectBasketItem> primarySelected = new SortData<>();
		private SortData<BasketItem, SelectBasketItem> secondarySelected = new SortData<>();

		/**
		 * Returns zero for lines not picked yet, so getRemainingQuantity can subtract without
		 * checking.
		 */
		public BigDecimal getSecondaryUseQuantity(BasketItem basketItem) {
			SelectBasketItem sbi = secondarySelected.getData(basketItem);
			if (sbi != null) {
				return sbi.getUseQuantity();
			}
			return BigDecimal.ZERO;
		}

		public BigDecimal getPrimaryUseQuantity(BasketItem basketItem) {
			SelectBasketItem sbi = primarySelected.getData(basketItem);
			if (sbi != null) {
				return sbi.getUseQuantity();
			}
			return BigDecimal.ZERO;
		}

		/**
		 * Merges by basket line: picking the same line again adds to the existing entry's quantity
		 * instead of adding a second entry, so applySelections splits each line once.
		 */
		public void addSecondary(SelectBasketItem sbi) {
			SelectBasketItem inner = secondarySelected.getData(sbi.getBasketItem());
			if (inner == null) {
				secondarySelected.addData(sbi.getBasketItem(), sbi);
			} else {
				inner.addUseQuantity(sbi.getUseQuantity());
			}
		}

		public void addPrimary(SelectBasketItem sbi) {
			SelectBasketItem inner = primarySelected.getData(sbi.getBasketItem());
			if (inner == null) {
				primarySelected.addData(sbi.getBasketItem(), sbi);
			} else {
				inner.addUseQuantity(sbi.getUseQuantity());
			}
		}

		public SortData<BasketItem, SelectBasketItem> getPrimaryItems() {
			return primarySelected;
		}

		public SortData<BasketItem, SelectBasketItem> getSecondaryItems() {
			return secondarySelected;
		}
	}

	@Override
	public boolean executePromotion(DiscountChainState state) {
		DiscountContext dc = state.getDiscountContext();
		DiscountedBasket db = state.getDiscountResult();
		SecondProductRule spr = (SecondProductRule) state.getPromotionRule();
		List<BasketItem> items = state.getBasketItems();
		ExpectedMatchingRuleItem emri = state.getExpectedRuleItem();
		// Upper bound on passes; each successful pass applies the rule once.
		int ruleCount = state.getRuleIndex();
		int currRuleCount = 0;
		boolean thisFlag = false;

		// The sort order decides which units selectFromStart (discounted) and selectFromEnd (full
		// price) reach first.
		dc.getHandlerContext().getBasketItemSorter().sort(items, SortOrder.ASC);

		while (currRuleCount < ruleCount) {

			// A fresh state per pass means getRemainingQuantity only subtracts picks from this
			// pass. Units used in earlier passes are kept out only through what moveToRemoved does
			// to the state.
			SelectionState selectionState = new SelectionState();
			// Ends the passes as soon as fewer than two qualifying units are left.
			if (tryMatchRule(dc, db, items, spr, selectionState) == false) {
				break;
			}

			applySelections(state, selectionState);
			// 附加规则的价格
			addGroupComposites(dc, db, spr, selectionState, emri);
			thisFlag = true;
			// 次数累加
			currRuleCount++;
		}

		if (!thisFlag) {
			// Records why the rule gave nothing when not even one pass succeeded.
			dc.getHandlerContext().addResultPromotionReason(db, new PromotionReason(spr, PromotionReasonType.BasketItem));
		}

		return thisFlag;
	}

	/**
	 * 应用规则
	 *
	 * @param state
	 * @param selectionState
	 */
	private void applySelections(DiscountChainState state, SelectionState selectionState) {
		DiscountedBasket db = state.getDiscountResult();

		for (SelectBasketItem sbi : selectionState.getPrimaryItems().getDatas()) {
			// Splits off exactly the picked quantity and swaps the reference, so the composites
			// added afterwards land on the split part. For example, a line of 3 with 1 picked
			// yields a split item of 1.
			BasketItem splitItem = BasketItemSplitter.split(db, sbi.getBasketItem(), sbi.getUseQuantity());
			sbi.setBasketItem(splitItem);
			state.moveToRemoved(splitItem);
		}

		for (SelectBasketItem sbi : selectionState.getSecondaryItems().getDatas()) {
			BasketItem splitItem = BasketItemSplitter.split(db, sbi.getBasketItem(), sbi.getUseQuantity());
			sbi.setBasketItem(splitItem);
			state.moveToRemoved(splitItem);
		}
	}

	@Override
	public int computeQuota(DiscountContext discountContext, DiscountedBasket discountedBasket,
			PromotionSnapshot promotionRule, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
		SecondProductRule secondProductRule = (SecondProductRule) promotionRule;

		BigDecimal maxCount = secondProductRule.getDiscountValue();
		// Without a discount value the quota is unlimited. The value is truncated, so 2.7 gives 2.
		int localQuota = maxCount != null ? maxCount.intValue() : Integer.MAX_VALUE;
		if (secondProductRule.hasPromotionCoupon()) {
			int couponCount = discountContext.getDiscountCredential().getCouponSize(
					secondProductRule.getPromotionCoupon().getUid());
			if (couponCount > 0) { // 这里是券的数量 * 每张券促销件数
				int priority = secondProductRule.getPriority();
				// For example, 2 coupons at priority 3 give a quota of 6, while priority
				// Integer.MAX_VALUE keeps it unlimited.
				localQuota = priority != Integer.MAX_VALUE ? couponCount * priority : Integer.MAX_VALUE;
			} else { // 没有券不令其优惠
				localQuota = 0;
			}
		}
		// 减去已使用的次数
		localQuota = localQuota - discountedBasket.getPromotionUseCount(secondProductRule);
		if (expectedMatchingRuleItem != null) {
			if (expectedMatchingRuleItem.getMatchCount() != null) {
				// An expected match count can only lower the quota: quota 2 and match count 5
				// return 2.
				return Math.min(
						localQuota,
						expectedMatchingRuleItem.getMatchCount() != null ? expectedMatchingRuleItem.getMatchCount()
								.intValue() : 0);
			}
		}
		return localQuota;
	}

	private void addGroupComposites(DiscountContext dc, DiscountedBasket db, SecondProductRule spr,
			SelectionState selectionState, ExpectedMatchingRuleItem emri) {
		DiscountCompositeGroup dcg = createCompositeGroup(dc, spr, true);
		// Each application counts as one use and, when an expected rule item is given, as one
		// matched instance of it.
		dcg.addUseCount(1);
		if (emri != null) {
			// 放入在状态对象里面
			dcg.addExpectedRuleItem(new ExpectedMatchedRuleItem(emri, 1));
		}

		// Both units go into the same group. The full-price unit gets a zero-reduction composite
		// so it still belongs to the promotion.
		addFullPriceComposites(spr, dcg, selectionState.getPrimaryItems().getDatas());
		addHalfPriceComposites(spr, dcg, selectionState.getSecondaryItems().getDatas());
	}

	private boolean tryMatchRule(DiscountContext dc, DiscountedBasket db, List<BasketItem> sourceItems,
			SecondProductRule secondProductRule, SelectionState selectionState) {
		List<BasketItem> matchedItems = findMatchingItems(secondProductRule, sourceItems);
		if (matchedItems == null) {
			return false;
		}

		// The discounted unit is picked first, and selectFromEnd then sees that pick through
		// getRemainingQuantity.
		selectFromStart(matchedItems, secondProductRule, selectionState);
		selectFromEnd(matchedItems, secondProductRule, selectionState);
		return true;
	}

	/**
	 * 是否满足条件
	 *
	 * @param spr
	 * @param sourceItems
	 * @return
	 */
	private List<BasketItem> findMatchingItems(SecondProductRule spr, List<BasketItem> sourceItems) {
		List<BasketItem> result = null;
		// Two units is the minimum: one at full price and one discounted.
		BigDecimal minCount = new BigDecimal(2);

		Integer limitSameProduct = spr.getLimitSameProduct();
		// Any setting other than 1, including null, lets different products pair up.
		if (limitSameProduct == null || limitSameProduct != 1) {
			// 统计满足总件数的商品
			BigDecimal curCount = BigDecimal.ZERO;
			// Returns the whole list once the running total reaches 2. For example, quantities 1
			// and 1 match at the second line, while a single line of 1 leaves result null.
			for (BasketItem basketItem : sourceItems) {
				curCount = curCount.add(basketItem.getQuantity());
				if (curCount.compareTo(minCount) >= 0) {
					result = new ArrayList<BasketItem>(sourceItems);
					return result;
				}
			}

		} else {
			// 统计满足单品数量的商品
			Long matchId = null;
			Map<Long, BigDecimal> distinctCount = new HashMap<Long, BigDecimal>();
			for (BasketItem basketItem : sourceItems) {
				// Quantities are summed per product until one product reaches 2. With A×1, B×1,
				// A×1, product A matches at the third line and only the two A lines are returned.
				long id = basketItem.getProductUid();
				BigDecimal quantity = basketItem.getQuantity();
				BigDecimal curQuantity = distinctCount.get(id);
				if (curQuantity == null) {
					curQuantity = BigDecimal.ZERO;
				}
				distinctCount.put(id, curQuantity.add(quantity));
				if (distinctCount.get(id).compareTo(minCount) >= 0) {
					matchId = id;
					break;
				}
			}
			// 能找到，证明有一些可以命中的
			if (matchId != null) {
				result = new ArrayList<BasketItem>();
				for (BasketItem basketItem : sourceItems) {
					if (basketItem.getProductUid() == matchId.longValue()) {
						result.add(basketItem);
					}
				}
				return result;
			}
		}
		// Null means no match and stops executePromotion's passes.
		return result;
	}

	// 从后往前挑选原价商品，从前往后挑选打折商品

	private boolean selectFromEnd(List<BasketItem> items, SecondProductRule rule, SelectionState selectionState) {
		BigDecimal remainingQty = BigDecimal.ONE;
		boolean fullyMatched = true;

		// Walks backwards to cover one full-price unit. With a single line of quantity 2,
		// selectFromStart has already taken 1 unit, so this loop finds 2 − 1 = 1 left and takes
		// it.
		for (int i = items.size() - 1; i >= 0; i--) {
			BasketItem item = items.get(i);
			BigDecimal availableQty = getRemainingQuantity(item, selectionState);
			if (availableQty.compareTo(remainingQty) >= 0) {
				selectionState.addPrimary(new SelectBasketItem(item, remainingQty));
				remainingQty = BigDecimal.ZERO;
				break;
			}
			selectionState.addPrimary(new SelectBasketItem(item, availableQty));
			remainingQty = remainingQty.subtract(availableQty);
		}

		if (remainingQty.compareTo(BigDecimal.ZERO) > 0) {
			fullyMatched = false;
		}
		return fullyMatched;
	}

	private boolean selectFromStart(List<BasketItem> items, SecondProductRule rule, SelectionState selectionState) {
		BigDecimal remainingQty = BigDecimal.ONE;
		boolean fullyMatched = false;

		// Takes units from the front until one whole unit is covered. With quantities 0.5 and 0.7,
		// it takes 0.5 from the first line and 0.5 from the second.
		for (int i = 0; i < items.size(); i++) {
			BasketItem item = items.get(i);
			BigDecimal availableQty = getRemainingQuantity(item, selectionState);
			if (availableQty.compareTo(remainingQty) >= 0) {
				// 在前面可以整个个搞定，就退出，否则要继续消化完
				selectionState.addSecondary(new SelectBasketItem(item, remainingQty));
				remainingQty = BigDecimal.ZERO;
				break;
			}
			selectionState.addSecondary(new SelectBasketItem(item, availableQty));
			remainingQty = remainingQty.subtract(availableQty);
		}

		if (remainingQty.compareTo(BigDecimal.ZERO) <= 0) {
			fullyMatched = true;
		}
		return fullyMatched;
	}

	private BigDecimal getRemainingQuantity(BasketItem item, SelectionState selectionState) {
		// 减去已被挑选的数量
		return item.getQuantity().subtract(selectionState.getPrimaryUseQuantity(item))
				.subtract(selectionState.getSecondaryUseQuantity(item));
	}

	private void addHalfPriceComposites(SecondProductRule rule, DiscountCompositeGroup group,
			List<SelectBasketItem> selectedItems) {
		BigDecimal secondProductRate;
		if (rule.getSecondProductDiscount() != null) {
			secondProductRate = rule.getSecondProductDiscount();
		} else {
			// The rate is a percentage of the price; when the rule sets none, 50 means half price.
			secondProductRate = new BigDecimal(50);
		}

		for (SelectBasketItem sbi : selectedItems) {
			BasketItem basketItem = sbi.getBasketItem();
			BigDecimal itemPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
			BigDecimal itemAmount = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);

			// Example: price 30 at rate 50 gives 30 × 50 / 100 = 15. With quantity 1 and amount
			// 30, both discount price and discount money come to 15. The price is rounded before
			// it is multiplied by the quantity.
			BigDecimal adjustedPrice = DecimalUtil.roundPrice(itemPrice.multiply(secondProductRate).divide(
					DecimalUtil.ONE_HUNDRED, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));
			BigDecimal adjustedAmount = DecimalUtil.roundMoney(adjustedPrice.multiply(basketItem.getQuantity()));
			DiscountComposite composite = new DiscountComposite(group);

			composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
			composite.setCalculateType(CalculateType.Discount);
			composite.setDiscountType(DiscountType.PROMOTION_PRODUCT_HALF_PRICE);
			composite.setQuantity(basketItem.getQuantity());
			composite.setDiscount(secondProductRate); // 使用规则上的折扣
			composite.setDiscountPrice(itemPrice.subtract(adjustedPrice));
			composite.setDiscountMoney(itemAmount.subtract(adjustedAmount));
			// The credential fields keep the pre-discount price and amount that the reductions
			// were computed from.
			composite.setCredentialPrice(itemPrice);
			composite.setCredentialMoney(itemAmount);
			basketItem.addDiscountComposite(composite);
		}
	}

	private void addFullPriceComposites(SecondProductRule rule, DiscountCompositeGroup group,
			List<SelectBasketItem> selectedItems) {
		for (SelectBasketItem sbi : selectedItems) {
			BasketItem basketItem = sbi.getBasketItem();
			DiscountComposite composite = new DiscountComposite(group);

			composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
			composite.setCalculateType(CalculateType.Discount);
			composite.setDiscountType(DiscountType.NONE);
			composite.setQuantity(basketItem.getQuantity());
			// A rate of 100 with zero reductions leaves the unit's price unchanged while still
			// recording it in the group.
			composite.setDiscount(DecimalUtil.ONE_HUNDRED);
			composite.setDiscountPrice(BigDecimal.ZERO);
			composite.setDiscountMoney(BigDecimal.ZERO);
			composite.setCredentialPrice(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
			composite.setCredentialMoney(basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
			basketItem.addDiscountComposite(composite);
		}
	}

	@Override
	public void prepareRules(DiscountContext discountContext, List<PromotionSnapshot> promotionSnapshots) {
		// Iterates from the end so remove(i) does not shift the indices still to be visited.
		for (int i = promotionSnapshots.size(); --i >= 0;) {
			SecondProductRule promotionRule = (SecondProductRule) promotionSnapshots.get(i);
			// Null for the expected item: eligibility here does not depend on a specific expected
			// match.
			List<BasketItem> matchedItems = selectBasketItems(discountContext, promotionRule, discountContext.getBasket()
					.getBasketItems(), null);
			// 没有命中的商品时，移除该规则
			if (matchedItems.size() == 0) {
				discountContext.getHandlerContext().addPromotionReason(new PromotionReason(promotionRule, PromotionReasonType.BasketItem));
				promotionSnapshots.remove(i);
			}
		}
	}

	@Override
	public List<BasketItem> selectBasketItems(DiscountContext dc, PromotionSnapshot rule,
			List<BasketItem> sourceBasketItems, ExpectedMatchingRuleItem expectedRuleItem) {
		SecondProductRule spr = (SecondProductRule) rule;
		DiscountCompositeGroup dcg = createCompositeGroup(dc, spr, false);
		List<BasketItem> resultItems = dc.getHandlerContext().getBasketItemFilter().filter(sourceBasketItems, dcg);
		// An empty filter result is returned directly, skipping the scope lookup.
		if (resultItems.size() <= 0) {
			return resultItems;
		}

		return filterByProductScope(dc, spr, resultItems);
	}

	private List<BasketItem> filterByProductScope(DiscountContext dc, SecondProductRule spr,
			List<BasketItem> items) {
		if (items.size() == 0) {
			return items;
		}
		List<BasketItem> filteredItems = items;

		// An explicit product list takes precedence over a selection rule, and only items whose
		// product uid is in the list are kept.
		if (spr.getProducts().size() > 0) {
			List<Long> productUids = new ArrayList<Long>();
			// 在明确指定的商品
			for (ProductRef product : spr.getProducts()) {
				productUids.add(Long.valueOf(product.getProductUid()));
			}
			filteredItems = new ArrayList<BasketItem>();

			for (BasketItem item : items) {
				if (productUids.contains(item.getProductUid())) {
					filteredItems.add(item);
				}
			}
		} else if (spr.getPromotionProductSelectionRuleUid() != null) {
			// Used only when no products are listed, with the selection rules fetched for the
			// current user. When neither is set, the items pass through unchanged.
			filteredItems = BasketItemAllTagScopeFilter.filterByScope(filteredItems,
					QueryHolder.getQuery().getProductSelectionRules(spr.getPromotionProductSelectionRuleUid(),
							dc.getUserId()));
		}
		return filteredItems;
	}
}
