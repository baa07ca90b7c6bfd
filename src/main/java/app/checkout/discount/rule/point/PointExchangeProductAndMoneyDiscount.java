/*
 * Applies a customer-points exchange where each exchange unit of a product costs a fixed number of
 * points and, optionally, some money, and marks the exchanged units with discount composites.
 * apply checks the customer and the basket, fetches sale summaries for the basket's product uids,
 * orders them with sortByValue and passes them to applyRules. applyRules pairs each summary with a
 * selected expected rule item when there are any. applyRule walks the summary's tiers through
 * applyToItems, which splits matching basket items and calls createComposite. A RemainingState
 * carries the points and unit count left from one item to the next, and applyRule carries them on
 * to the next tier.
 */
package app.checkout.discount.rule.point;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.checkout.discount2.DiscountStrategy;
import app.checkout.promotion.LineTotals;
import app.checkout.promotion.SaleSummary;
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
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointExchangeProductAndMoneyDiscount implements DiscountStrategy {

	public static final DiscountModelType modelType = DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY;

	@Override
	public DiscountModelType getModelType() {
		return modelType;
	}

	public long getTypeFlag() {
		return 0x1000;
	}

	/**
	 * Prices one split item: credentialMoney is the item's promotion unit price times its
	 * quantity. With no money part (net amount null or zero), the whole amount is discounted as a
	 * product exchange; otherwise the money paid per exchange unit times the unit count is
	 * subtracted. Example: unit price 10, item quantity 2, net amount 3, 2 units gives credential
	 * 20, paid 6, discountMoney 14, discountPrice 10 - 3 = 7 and discount (20 - 14) / 20 * 100 =
	 * 30.
	 */
	private void createComposite(DiscountSession session, LineTotals line, DiscountCompositeGroup compositeGroup,
			BasketItem basketItem, int quantity) {

		BigDecimal basketItemQty = basketItem.getQuantity();
		BigDecimal basketItemUnitPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
		BigDecimal credentialMoney = MoneyUtils.roundMoney(basketItemUnitPrice.multiply(basketItemQty));
		DiscountType discountType = DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT;
		BigDecimal discountMoney = credentialMoney;

		BigDecimal tierPrice = line.getNetAmount();
		if (tierPrice != null && tierPrice.compareTo(BigDecimal.ZERO) != 0) {
			discountType = DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT;
			BigDecimal paidMoney = tierPrice.multiply(new BigDecimal(quantity));
			discountMoney = MoneyUtils.roundMoney(credentialMoney.subtract(paidMoney));
		}

		BigDecimal discountUnitPrice = basketItemUnitPrice
				.subtract(MoneyUtils.roundUnitPrice(credentialMoney.subtract(discountMoney).divide(basketItemQty, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP)));
		BigDecimal discount;
		if (credentialMoney.compareTo(BigDecimal.ZERO) != 0) {
			discount = MoneyUtils.roundPercent(credentialMoney.subtract(discountMoney).divide(credentialMoney, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtils.HUNDRED));
		} else {
			// A zero-value item gives no ratio to compute, so the discount is set to the full
			// hundred.
			discount = MoneyUtils.HUNDRED;
		}

		compositeGroup.addUseCount(quantity);
		DiscountComposite composite = new DiscountComposite(compositeGroup);
		composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
		composite.setCalculateType(CalculateType.Money);
		composite.setDiscountType(discountType);
		composite.setQuantity(basketItemQty);
		composite.setDiscountPrice(discountUnitPrice);
		composite.setDiscount(discount);
		composite.setDiscountMoney(discountMoney);
		composite.setCredentialMoney(credentialMoney);
		composite.setCredentialPrice(basketItemUnitPrice);
		// Points spent are the tier's points per exchange unit times the unit count, or zero when
		// the tier has no point price.
		composite.setCustomerPoint(line.getTaxAmount() == null ? BigDecimal.ZERO : line.getTaxAmount().multiply(new BigDecimal(quantity)));
		composite.setMoneyFromCustomerPoint(discountMoney);

		basketItem.addDiscountComposite(composite);
	}

	/**
	 * Returns null when there is no expected rule item, so no cap applies. An item with sub-items
	 * yields the match count of the sub-item whose rule uid equals the tier's line id, or 0 when
	 * none does, which makes applyRule skip that tier. An item without sub-items gives its own
	 * match count.
	 */
	private Integer findMatchCount(LineTotals line, ExpectedMatchingRuleItem expectedMatchingRuleItem) {

		if (expectedMatchingRuleItem != null) {
			List<ExpectedMatchingRuleItem> items = expectedMatchingRuleItem.getItems();
			if (items.size() > 0) {
				for (ExpectedMatchingRuleItem item : items) {
					if (item.getRuleUid() == line.getLineId()) {
						return item.getMatchCount();
					}
				}
				return 0;
			} else {
				return expectedMatchingRuleItem.getMatchCount();
			}
		}
		return null;
	}

	/**
	 * Returns the smaller value when both counts exist, whichever one exists when the other is
	 * null, and null when both are null. A non-null count therefore always gives a non-null
	 * result, which applyRule relies on when it subtracts.
	 */
	private Integer findMinMatchCount(LineTotals line, ExpectedMatchingRuleItem expectedMatchingRuleItem, Integer count) {

		Integer rvalue = findMatchCount(line, expectedMatchingRuleItem);
		if (rvalue != null) {
			if (count != null) {
				return Math.min(rvalue, count);
			}
		} else {
			return count;
		}
		return rvalue;
	}

	/**
	 * Each LineTotals acts as a tier: gross amount is the product quantity per exchange unit, net
	 * amount the money paid per unit and tax amount the points per unit. A summary with no lines
	 * gets one tier built from its cash, total and change amounts.
	 */
	private List<LineTotals> getTiers(SaleSummary saleSummary) {
		List<LineTotals> lines = saleSummary.getLines();
		if (saleSummary.getLines().size() <= 0) {
			LineTotals simpleLine = new LineTotals();
			simpleLine.setGrossAmount(saleSummary.getCashAmount());
			simpleLine.setNetAmount(saleSummary.getTotalAmount());
			simpleLine.setTaxAmount(saleSummary.getChangeAmount());
			lines = new ArrayList<>();
			lines.add(simpleLine);
		}

		return lines;
	}

	/**
	 * Caps the number of exchange units at item count minus point count, then at the line count,
	 * then at the parent rule item's match count, applying each limit only when it is present.
	 * Example: item count 5, point count 2, line count 4 and match count 2 give 3, then 3, then 2.
	 * Null means no limit.
	 */
	private Integer findAvailableCount(SaleSummary saleSummary, ExpectedMatchingRuleItem parentMatchingRuleItem) {

		Integer count = saleSummary.getItemCount();
		if (count != null && saleSummary.getPointCount() != null) {
			count -= saleSummary.getPointCount();
		}

		if (saleSummary.getLineCount() != null) {
			if (count != null) {
				count = Math.min(count, saleSummary.getLineCount());
			} else {
				count = saleSummary.getLineCount();
			}
		}

		if (parentMatchingRuleItem != null && parentMatchingRuleItem.getMatchCount() != null) {
			if (count != null) {
				count = Math.min(count, parentMatchingRuleItem.getMatchCount());
			} else {
				count = parentMatchingRuleItem.getMatchCount();
			}
		}

		return count;
	}

	/**
	 * Available points are the customer's balance less points already taken in this session, so
	 * earlier work in the session reduces them. One composite group per summary is shared by all
	 * of its tiers.
	 */
	private void applyRule(DiscountContext context, DiscountSession session, SaleSummary saleSummary, List<BasketItem> basketItems, ExpectedMatchingRuleItem parentMatchingRuleItem) {

		BigDecimal availablePoint = context.getCustomer().getPoint().subtract(session.getCustomerPoints());
		Integer availableProductCount = findAvailableCount(saleSummary, parentMatchingRuleItem);

		DiscountModel discountModel = new DiscountModel(getModelType());
		discountModel.getPromotionRuleConfiguration().setSaleSummary(saleSummary);

		DiscountCompositeGroup compositeGroup = new DiscountCompositeGroup(session, discountModel);

		List<LineTotals> tiers = getTiers(saleSummary);
		for (LineTotals tier : tiers) {

			// A zero count means the tier is excluded or has nothing left; null means no limit.
			Integer count = findMinMatchCount(tier, parentMatchingRuleItem, availableProductCount);
			if (count != null && count == 0) {
				continue;
			}

			RemainingState remaining = new RemainingState(availablePoint, count);
			applyToItems(session, compositeGroup, saleSummary, tier, basketItems, remaining);

			availablePoint = remaining.getRemainingAmount();

			if (availablePoint.compareTo(BigDecimal.ZERO) <= 0) {
				break;
			} else if (availableProductCount != null) {
				// Deducts the units this tier used. Example: 5 available, a count of 3 and 1 left
				// over means 2 were used, so 3 stay available.
				availableProductCount = availableProductCount - (count - remaining.getRemainingCount());
				if (availableProductCount <= 0) {
					break;
				}
			}
		}
	}

	/**
	 * Holds the points and exchange-unit count still available while applyToItems walks one tier's
	 * items; a null count means no unit limit. applyRule reads both back after the tier.
	 */
	private class RemainingState {
		BigDecimal remainingAmount;
		Integer remainingCount;

		public RemainingState(BigDecimal remainingAmount, Integer remainingCount) {
			this.remainingAmount = remainingAmount;
			this.remainingCount = remainingCount;
		}

		public BigDecimal getRemainingAmount() {
			return remainingAmount;
		}

		public Integer getRemainingCount() {
			return remainingCount;
		}

		public void setRemainingAmount(BigDecimal amount) {
			this.remainingAmount = amount;
		}

		public void setRemainingCount(Integer count) {
			this.remainingCount = count;
		}
	}

	/**
	 * Walks the items from the end so removing from the list does not shift items still to be
	 * visited. An item is used only if its product uid equals the summary's member id and it holds
	 * at least one exchange unit.
	 */
	private void applyToItems(
		DiscountSession session,
		DiscountCompositeGroup compositeGroup,
		SaleSummary saleSummary,
		LineTotals line,
		List<BasketItem> basketItems,
		RemainingState remaining) {

		for (int i = basketItems.size() - 1; i >= 0; --i) {

			BasketItem basketItem = basketItems.get(i);
			if (saleSummary.getMemberId().longValue() != basketItem.getProductUid()) {
				continue;
			}

			if (basketItem.getQuantity().compareTo(line.getGrossAmount()) < 0) {
				continue;
			}

			// Whole exchange units the item holds: its quantity divided by the units per exchange,
			// rounded at SCALE and then truncated. Example: quantity 5 and gross amount 2 give
			// 2.5, so 2.
			int quantity = basketItem.getQuantity().divide(line.getGrossAmount(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP).intValue();

			if (remaining.getRemainingCount() != null && remaining.getRemainingCount() < quantity) {
				quantity = remaining.getRemainingCount();
			}
			if (line.getTaxAmount() != null) {
				// Limits the units to what the remaining points pay for; for example, 70 points at
				// 30 per unit allows 2.
				quantity = Math.min(quantity, remaining.getRemainingAmount().divide(line.getTaxAmount(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP).intValue());
			}
			// Once no unit fits, the loop stops instead of trying earlier items.
			if (quantity <= 0) {
				break;
			}

			// Splits off exactly the units being exchanged so the rest of the item stays
			// undiscounted.
			BasketItem sessionBasketItem = BasketItemSplitter.splitItem(
				session,
				basketItem,
				line.getGrossAmount().multiply(new BigDecimal(quantity)));

			createComposite(session, line, compositeGroup, sessionBasketItem, quantity);

			// Removes the item returned by the split from the working list so later tiers and
			// summaries do not use it again.
			basketItems.remove(sessionBasketItem);

			remaining.setRemainingAmount(remaining.getRemainingAmount().subtract(line.getTaxAmount() == null ? BigDecimal.ZERO : line.getTaxAmount().multiply(new BigDecimal(quantity))));

			if (remaining.getRemainingCount() != null) {
				remaining.setRemainingCount(remaining.getRemainingCount() - quantity);
				if (remaining.getRemainingCount() <= 0) {
					break;
				}
			}

			// Stops when the remaining points cannot pay for one more unit.
			if (line.getTaxAmount() != null && line.getTaxAmount().compareTo(remaining.getRemainingAmount()) > 0) {
				break;
			}
		}
	}

	/**
	 * When expected rule items are selected, a summary is applied only with the item whose rule
	 * uid equals the summary's sale id. Each matched item is removed so it is used once, summaries
	 * without a match are skipped, and the walk ends once all items are used. With no selected
	 * items, every summary is applied in sorted order with no extra limit.
	 */
	private void applyRules(DiscountContext context, DiscountSession session, List<SaleSummary> saleSummaries, List<BasketItem> basketItems) {

		List<ExpectedMatchedRuleItem> matchedItems = context.getExpectedRule()
			.getSelectedExpectedMatchRuleGoodsType(getModelType(), session.getExpectedRuleItems2());

		if (matchedItems.size() > 0) {

			for (SaleSummary saleSummary : saleSummaries) {
				for (int i = matchedItems.size() - 1; i >= 0; --i) {
					ExpectedMatchingRuleItem matchingRuleItem = matchedItems.get(i).getExpectedRuleItem();
					if (saleSummary.getSaleId() == matchingRuleItem.getRuleUid()) {
						applyRule(context, session, saleSummary, basketItems, matchingRuleItem);
						matchedItems.remove(i);
					}
				}
				if (matchedItems.size() <= 0) {
					break;
				}
			}

		} else {

			for (SaleSummary saleSummary : saleSummaries) {
				applyRule(context, session, saleSummary, basketItems, null);
			}
		}
	}

	/**
	 * Orders summaries ascending by a precomputed key; every summary being sorted needs an entry
	 * in the map.
	 */
	private class SortKeyComparator implements Comparator<SaleSummary> {

		private Map<SaleSummary, BigDecimal> sortKeys;

		public SortKeyComparator(Map<SaleSummary, BigDecimal> sortKeys) {
			this.sortKeys = sortKeys;
		}

		@Override
		public int compare(SaleSummary a, SaleSummary b) {
			return sortKeys.get(a).compareTo(sortKeys.get(b));
		}
	}

	/**
	 * The key is the product's sell price minus the money paid for one exchange, taken from the
	 * first line's net amount or, when there are no lines, from the summary total, with missing
	 * values read as zero. Example: sell price 30 and net amount 10 give 20. When several items
	 * share a product uid, the last item's sell price is used.
	 */
	private void sortByValue(List<SaleSummary> saleSummaries, List<BasketItem> basketItems) {

		Map<Long, BigDecimal> prices = new HashMap<Long, BigDecimal>();
		for (BasketItem basketItem : basketItems) {
			prices.put(basketItem.getProductUid(), basketItem.getSellPrice());
		}

		Map<SaleSummary, BigDecimal> sortKeys = new HashMap<>();
		for (SaleSummary saleSummary : saleSummaries) {
			BigDecimal originalAmount = prices.get(saleSummary.getMemberId());
			if (originalAmount == null) {
				originalAmount = BigDecimal.ZERO;
			}

			BigDecimal amount = saleSummary.getTotalAmount();
			if (amount == null) {
				amount = BigDecimal.ZERO;
			}

			List<LineTotals> lines = saleSummary.getLines();
			if (lines.size() > 0) {
				amount = lines.get(0).getNetAmount();
				if (amount == null) {
					amount = BigDecimal.ZERO;
				}
				sortKeys.put(saleSummary, originalAmount.subtract(amount));
			} else {
				sortKeys.put(saleSummary, originalAmount.subtract(amount));
			}
		}

		Collections.sort(saleSummaries, new SortKeyComparator(sortKeys));
	}

	/**
	 * Returns without change unless customer points and the product-and-money rule are both
	 * enabled, a customer with a positive point balance exists and the model has basket items. It
	 * also returns when no summaries come back.
	 */
	@Override
	public void apply(DiscountContext context, DiscountSession session) {

		if (context.getApplyCustomerPoint() == false) {
			return;
		}

		if (context.getApplyPointExchangeProductAndMoneyRule() == false) {
			return;
		}

		if (context.getCustomer() == null) {
			return;
		}

		BigDecimal customerPoint = context.getCustomer().getPoint();
		if (customerPoint == null || customerPoint.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}

		List<BasketItem> basketItemsForThisModel = session.getItemsForModel(new DiscountModel(getModelType()));
		if (basketItemsForThisModel == null || basketItemsForThisModel.isEmpty()) {
			return;
		}

		List<Long> productUidList = BasketItemSplitter.collectProductUids(basketItemsForThisModel);

		// Summaries are fetched per user for the product uids in the basket.
		List<SaleSummary> saleSummaries = ApiProvider.getInstance().fetchSaleSummaries(context.getUserId(), 0, productUidList);

		if (saleSummaries == null || saleSummaries.isEmpty()) {
			return;
		}

		// Sort ascending by sell price minus exchange money
		sortByValue(saleSummaries, basketItemsForThisModel);

		// Apply
		applyRules(context, session, saleSummaries, basketItemsForThisModel);
	}
	
	

}
