/*
 * Turns a customer's loyalty points into a money discount spread across the basket. apply checks
 * the context flags and the customer's balance, loads sale statistics and amount tiers for the
 * user, and resolvePointRule builds a points-to-money rule from them. roundPointMoney converts the
 * balance to money capped by the basket total, and limitPoints converts that money back to the
 * points it costs. Both amounts are shared out over the eligible items in proportion to their
 * money, with the last item taking the remainder, and applyPointsToItem splits each item's share
 * into DiscountComposite entries for its promotion and non-promotion portions, all in one group.
 */
package app.checkout.discount.rule.point;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.checkout.discount2.DiscountStrategy;
import app.checkout.promotion.AmountBreakdown;
import app.checkout.promotion.SaleStatistics;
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
import cn.garravan.valririo.checkout.vo.RoundingType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class CustomerPointDiscount implements DiscountStrategy {

	/**
	 * Model type this strategy reports; filterItems and apply build their DiscountModel from it,
	 * so the item lookup and the group are keyed by it.
	 */
	public static final DiscountModelType customerPointType = DiscountModelType.CUSTOMER_POINT_EXCHANGE_MONEY;

	@Override
	public DiscountModelType getModelType() {
		return customerPointType;
	}

	/**
	 * Gives the item's promotion-eligible portion its proportional cut of the share: money ×
	 * enjoyMoney / totalMoney, with money rounded down and points rounded up. Returns null and
	 * adds nothing when that portion is zero or the money cut rounds to zero. Example: a share of
	 * 10 money and 1000 points on an item of 100, of which 60 is eligible, gives 6 money and 600
	 * points.
	 */
	private DiscountComposite createPointComposite(DiscountCompositeGroup group, BasketItem item, BigDecimal money,
			BigDecimal point, BigDecimal totalMoney) {
		BigDecimal itemMoneyNew = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
		if (itemMoneyNew.compareTo(BigDecimal.ZERO) == 0) {
			return null;
		}
		BigDecimal thisMoneyTotal = money.multiply(itemMoneyNew).divide(totalMoney, MoneyUtils.SCALE,
				BigDecimal.ROUND_HALF_UP);
		thisMoneyTotal = MoneyUtils.roundDown(thisMoneyTotal);

		BigDecimal thisPoint = point.multiply(itemMoneyNew).divide(totalMoney, MoneyUtils.SCALE,
				BigDecimal.ROUND_HALF_UP);
		thisPoint = MoneyUtils.roundUp(thisPoint);

		if (thisMoneyTotal.compareTo(BigDecimal.ZERO) == 0) {
			return null;
		}

		DiscountComposite comp = new DiscountComposite(group);
		comp.setDiscountMode(DiscountMode.Enjoy_Promotion);
		comp.setCalculateType(CalculateType.Money);
		comp.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
		comp.setQuantity(item.getQuantity());
		// The ratio is the fraction of the portion still to pay, times MoneyUtils.BASE: 60 with 6
		// off gives 0.9 × BASE before toRatio.
		comp.setDiscount(MoneyUtils.toRatio(itemMoneyNew.subtract(thisMoneyTotal).divide(itemMoneyNew,
				MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP).multiply(MoneyUtils.BASE)));
		comp.setDiscountMoney(thisMoneyTotal);
		comp.setDiscountPrice(
				MoneyUtils.toUnitPrice(thisMoneyTotal.divide(item.getQuantity(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP)));
		comp.setCredentialMoney(item.getTotalMoney(DiscountMode.Enjoy_Promotion));
		comp.setCredentialPrice(item.getTotalPrice(DiscountMode.Enjoy_Promotion));
		// Recording the money and points taken lets createRemainderComposite subtract them from
		// the item's share.
		comp.setMoneyFromCustomerPoint(thisMoneyTotal);
		comp.setCustomerPoint(thisPoint);
		item.addDiscountComposite(comp);
		return comp;
	}

	/**
	 * Puts whatever part of the share the promotion portion did not take on the non-promotion
	 * portion, so when both composites exist they carry exactly the share's money and points; in
	 * the 6/600 example this one gets 4 and 400. Returns null when the non-promotion portion is
	 * zero or no money is left.
	 */
	private DiscountComposite createRemainderComposite(DiscountCompositeGroup group, BasketItem item, BigDecimal money,
			BigDecimal point, BigDecimal totalMoney, DiscountComposite c) {

		BigDecimal itemMoneyNoEnjoy = item.getTotalMoney(DiscountMode.No_Enjoy_Promotion);
		if (itemMoneyNoEnjoy.compareTo(BigDecimal.ZERO) == 0) {
			return null;
		}
		// c is null when the first composite was skipped, and then the whole share lands here.
		if (c != null) {
			money = money.subtract(c.getMoneyFromCustomerPoint());
			point = point.subtract(c.getCustomerPoint());
		}
		if (money.compareTo(BigDecimal.ZERO) == 0) {
			return null;
		}
		DiscountComposite comp = new DiscountComposite(group);
		comp.setDiscountMode(DiscountMode.No_Enjoy_Promotion);
		comp.setCalculateType(CalculateType.Money);
		comp.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
		comp.setQuantity(item.getQuantity());
		comp.setDiscount(MoneyUtils.toRatio(itemMoneyNoEnjoy.subtract(money).divide(itemMoneyNoEnjoy, MoneyUtils.SCALE,
				BigDecimal.ROUND_HALF_UP).multiply(MoneyUtils.BASE)));
		comp.setDiscountMoney(money);
		comp.setDiscountPrice(MoneyUtils.toUnitPrice(money.divide(item.getQuantity(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP)));
		comp.setCredentialMoney(item.getTotalMoney(DiscountMode.No_Enjoy_Promotion));
		comp.setCredentialPrice(item.getTotalPrice(DiscountMode.No_Enjoy_Promotion));
		comp.setMoneyFromCustomerPoint(money);
		comp.setCustomerPoint(point);
		item.addDiscountComposite(comp);
		return comp;
	}

	/**
	 * Called once per item from apply with that item's share; the second step takes its remainder
	 * from the first step's result.
	 */
	private void applyPointsToItem(DiscountCompositeGroup group, BasketItem item, BigDecimal money, BigDecimal point) {
		// The item's money across both modes is the base for the promotion portion's proportion.
		BigDecimal totalMoney = item.getTotalMoney(null);
		// 参与促销的模式。
		DiscountComposite c = createPointComposite(group, item, money, point, totalMoney);

		createRemainderComposite(group, item, money, point, totalMoney, c);

	}

	/**
	 * Returns the items the session holds for this model, minus any already carrying a
	 * CUSTOMER_PASS_PRODUCT_DISCOUNT composite; removals are made on the list the session
	 * returned.
	 */
	private List<BasketItem> filterItems(DiscountSession session) {
		DiscountModel dm = new DiscountModel(getModelType());

		List<BasketItem> basketItems = session.getItemsWithModel(dm);
		// 去除带有 CUSTOMER_PASS_PRODUCT_DISCOUNT 折扣的商品
		for (int i = basketItems.size() - 1; i >= 0; i--) {
			// Walking from the end keeps a removal from shifting items not yet checked.
			BasketItem item = basketItems.get(i);
			for (DiscountComposite comp : item.getDiscountComposites()) {
				if (comp.getDiscountType() == DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) {
					basketItems.remove(item);
					break;
				}
			}
		}
		return basketItems;
	}

	/**
	 * Returns the first tier, in list order, whose total amount the points reach.
	 */
	private AmountBreakdown selectTier(SaleStatistics saleStatistics, BigDecimal point, List<AmountBreakdown> breakdowns) {

		for (AmountBreakdown customerTurnover : breakdowns) {
			if (point.compareTo(customerTurnover.getTotalAmount()) >= 0) {
				return customerTurnover;
			}
		}
		// With no matching tier, a customer count of exactly zero yields no tier; otherwise,
		// including a null count, the last tier is used.
		if (saleStatistics.getCustomerCount() != null && saleStatistics.getCustomerCount().intValue() == 0) {
			return null;
		} else {
			return breakdowns.get(breakdowns.size() - 1);
		}
	}

	/**
	 * Points-to-money rule: points buy money; limit type 1 with a nonzero ratio caps the money at
	 * a ratio of the basket. Money and points start at zero, so a rule left unset fails
	 * resolvePointRule's zero check.
	 */
	private class PointExchangeRule {
		private Integer limitType;
		private BigDecimal ratio;
		public Integer getLimitType() {
			return limitType;
		}
		public BigDecimal getMoney() {
			return money;
		}
		public BigDecimal getRatio() {
			return ratio;
		}
		public BigDecimal getPoints() {
			return points;
		}
		private BigDecimal money;
		private BigDecimal points;

		public void setLimitType(Integer limitType) {
			this.limitType = limitType;
		}
		public void setMoney(BigDecimal money) {
			this.money = money;
		}
		public void setRatio(BigDecimal ratio) {
			this.ratio = ratio;
		}
		public void setPoints(BigDecimal points) {
			this.points = points;
		}
		public void setUnusedLimit(Integer unusedLimit) {

		}

		public PointExchangeRule() {
			this.money = BigDecimal.ZERO;
			this.points = BigDecimal.ZERO;
		}

	}

	// 积分兑换金额计算规则
	private BigDecimal roundPointMoney(PointExchangeRule pr, BigDecimal actualPointRuleMoney, BigDecimal payablePoint, RoundingType roundingType) {
		// Money the whole balance is worth: payablePoint / points × money, rounded down, then
		// rounded up to the unit the rounding type names (one decimal turns 5.53 into 5.6). Other
		// rounding types keep the rounded-down value.
		BigDecimal pointMoney = payablePoint.divide(pr.getPoints(), MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP)
				.multiply(pr.getMoney());
		pointMoney = MoneyUtils.roundDown(pointMoney);
		if (roundingType == RoundingType.ROUNDING_FEN) {
			pointMoney = pointMoney.setScale(2, RoundingMode.UP);
		} else if (roundingType == RoundingType.ROUNDING_JIAO) {
			pointMoney = pointMoney.setScale(1, RoundingMode.UP);
		} else if (roundingType == RoundingType.WIPE_ZERO_FEN) {
			pointMoney = pointMoney.setScale(1, RoundingMode.UP);
		} else if (roundingType == RoundingType.WIPE_ZERO_JIAO) {
			pointMoney = pointMoney.setScale(0, RoundingMode.UP);
		} else if (roundingType == RoundingType.ROUNDING_YUAN) {
			pointMoney = pointMoney.setScale(0, RoundingMode.UP);
		}

		// With limit type 1, the cap falls from the basket money to basket × ratio / BASE, rounded
		// down.
		if (pr.getLimitType() != null && pr.getLimitType() == 1 && pr.getRatio().compareTo(BigDecimal.ZERO) != 0) {
			BigDecimal ratio = pr.getRatio();
			BigDecimal limitMoney = actualPointRuleMoney.multiply(ratio).divide(
					MoneyUtils.BASE, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);
			limitMoney = MoneyUtils.roundDown(limitMoney);
			actualPointRuleMoney = limitMoney;
		}

		// The result is the smaller of the point money and the cap: point money 6 against a basket
		// of 4 gives 4.
		BigDecimal thisMoney = pointMoney;
		if (actualPointRuleMoney.compareTo(pointMoney) < 0) {
			thisMoney = actualPointRuleMoney;
		}
		return thisMoney;
	}

	// 积分兑换金额折算为积分
	private BigDecimal limitPoints(PointExchangeRule pr, BigDecimal thisMoney, BigDecimal customerPaybalePoints) {
		// Converts the granted money back to points, rounded up, and never more than the customer
		// holds: 4 money at 100 points per 1 costs 400 points, and a customer holding 300 gives
		// 300.
		BigDecimal pointCount = thisMoney.multiply(pr.getPoints()).divide(pr.getMoney(), MoneyUtils.SCALE,
				BigDecimal.ROUND_HALF_UP);
		pointCount = MoneyUtils.roundUp(pointCount);
		BigDecimal thisPoint = customerPaybalePoints;
		if (pointCount.compareTo(thisPoint) < 0) {
			thisPoint = pointCount;
		}
		return thisPoint;
	}

	/**
	 * Builds the rule only when the statistics report refund and void counts of exactly 1;
	 * otherwise returns null. With tiers, the chosen tier supplies points (total amount), money
	 * (discount amount), limit type (mode) and ratio (tax amount). Without tiers, the same fields
	 * come from the statistics' cash total, change total, item count and gross total.
	 */
	private PointExchangeRule resolvePointRule(SaleStatistics ss, BigDecimal point, List<AmountBreakdown> breakdowns) {
		PointExchangeRule pr = null;
		if (ss == null) {
			return null;
		}
		if (ss.getRefundCount() == 1 && ss.getVoidCount() == 1) {

			if (breakdowns.size() > 0) {
				AmountBreakdown customerTurnover = selectTier(ss, point, breakdowns);
				if (customerTurnover != null) {
					pr = new PointExchangeRule();
					pr.setPoints(customerTurnover.getTotalAmount());
					pr.setMoney(customerTurnover.getDiscountAmount());
					pr.setLimitType(customerTurnover.getMode());
					pr.setRatio(customerTurnover.getTaxAmount());
					pr.setUnusedLimit(ss.getCustomerCount());
				}
			} else {
				pr = new PointExchangeRule();
				pr.setPoints(ss.getCashTotal());
				pr.setMoney(ss.getChangeTotal());
				pr.setLimitType(ss.getItemCount());
				pr.setRatio(ss.getGrossTotal());
				pr.setUnusedLimit(ss.getCustomerCount());
			}

		}
		// 如果积分兑换规则不成立
		if (pr == null || pr.getPoints().compareTo(BigDecimal.ZERO) == 0 || pr.getMoney().compareTo(BigDecimal.ZERO) == 0) {
			return null;
		}
		// 积分不足兑换所需积分时不可用
		if (ss.getCustomerCount() != null && ss.getCustomerCount() == 0) {
			// A customer count of zero requires the balance to reach at least one rule's worth of
			// points; with any other count no minimum applies here.
			if (point.compareTo(pr.getPoints()) < 0) {
				return null;
			}
		}
		return pr;
	}

	@Override
	public void apply(DiscountContext context, DiscountSession session) {
		// Does nothing unless point use is requested. It also skips when the product-and-money
		// exchange rule is in effect, and when there is no customer or the balance is not
		// positive.
		if (!context.getApplyCustomerPoint()) {
			return;
		}
		if (context.getApplyPointExchangeProductAndMoneyRule()) {
			return;
		}
		if (context.getCustomer()==null || context.getCustomer().getPoint().compareTo(BigDecimal.ZERO)<=0) {
			return;
		}
		// Statistics and tiers are fetched per user from ApiProvider on every call.
		SaleStatistics saleStatistics = ApiProvider.getInstance().getStatistics(context.getUserId());
		List<AmountBreakdown> breakdowns = ApiProvider.getInstance().getAmountBreakdowns(context.getUserId());
		PointExchangeRule pr = resolvePointRule(saleStatistics, context.getCustomer().getPoint(), breakdowns);
		if (pr == null) {
			return;
		}
		List<BasketItem> basketItems = filterItems(session);

		// This is the base for both the cap and the split. With positive rule values, a zero total
		// leaves the granted money at zero, so apply returns before dividing by it.
		BigDecimal totalMoney = BasketItemSplitter.sumMoney(null, basketItems);
		BigDecimal thisTotalMoney = roundPointMoney(pr, totalMoney, context.getCustomer().getPoint(),
				context.getRoundingType());
		if (thisTotalMoney.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}
		BigDecimal thisTotalPoint = limitPoints(pr, thisTotalMoney, context.getCustomer().getPoint());
		if (thisTotalPoint.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}

		// One group for the whole exchange, counted as a single use.
		DiscountModel dm = new DiscountModel(getModelType());
		DiscountCompositeGroup group = new DiscountCompositeGroup(session, dm);
		group.addUseCount(1);
		BigDecimal cumulativeMoney = BigDecimal.ZERO;
		// Running remainders: each earlier item subtracts its share, so the item that closes the
		// total receives exactly what is left.
		BigDecimal cumulativePoint = thisTotalPoint;
		BigDecimal cumulativeTotal = thisTotalMoney;

		for (BasketItem item : basketItems) {
			BigDecimal itemMoney = item.getTotalMoney(null);
			// 金额为零的商品略过
			if (itemMoney.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			cumulativeMoney = cumulativeMoney.add(itemMoney);
			// 最后一项分配剩余的金额和积分
			if (cumulativeMoney.compareTo(totalMoney) == 0) {
				applyPointsToItem(group, item, cumulativeTotal, cumulativePoint);

			} else {
				// Share = total × itemMoney / basket, with money rounded down and points rounded
				// up. Example: 10 money and 1000 points over items of 30 and 70: the first gets 3
				// and 300, and the second, which brings the running sum to 100, gets the remaining
				// 7 and 700.
				BigDecimal thisMoney = thisTotalMoney.multiply(itemMoney).divide(totalMoney, MoneyUtils.SCALE,
						BigDecimal.ROUND_HALF_UP);
				thisMoney = MoneyUtils.roundDown(thisMoney);
				BigDecimal thisPoint = thisTotalPoint.multiply(itemMoney).divide(totalMoney, MoneyUtils.SCALE,
						BigDecimal.ROUND_HALF_UP);
				thisPoint = MoneyUtils.roundUp(thisPoint);
				applyPointsToItem(group, item, thisMoney, thisPoint);
				cumulativeTotal = cumulativeTotal.subtract(thisMoney);
				cumulativePoint = cumulativePoint.subtract(thisPoint);
			}
		}
	}

	public long getId() {
		return 2000030000;
	}
}
