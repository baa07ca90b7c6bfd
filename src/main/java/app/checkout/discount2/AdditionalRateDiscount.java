/*
 * Adds a surcharge for each additional rate item in the context, spread across the basket. For
 * each rate, applyAdditionalRate computes the order-wide amount as the negated gross × rate /
 * MoneyUtils.BASE and opens a group keyed by the rate's name. It shares the amount out over items
 * by money, with the last item taking the remainder. allocateToItem divides an item's amount
 * between its non-promotion and promotion portions, and addRateComposite records each portion as
 * an ENTIRE_DISCOUNT composite with negative discount money.
 */
package app.checkout.discount2;

import app.checkout.discount.DiscountSession;
import app.checkout.util.MoneyUtils;

import cn.garravan.valririo.checkout.vo.AdditionalRatePriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;

public class AdditionalRateDiscount implements DiscountStrategy {

	public DiscountModelType modelType = DiscountModelType.PAYMENT_DISCOUNT;

	@Override
	public DiscountModelType getModelType() {
		return modelType;
	}

	/**
	 * Returns a new group on each call; applyAdditionalRate calls it once per rate, so each rate
	 * gets its own model and key.
	 */
	public DiscountCompositeGroup createGroup(DiscountContext context, DiscountSession session) {
		DiscountModel dm = new DiscountModel(this.getModelType());
		return new DiscountCompositeGroup(session, dm);
	}

	/**
	 * The non-promotion portion gets amount × noEnjoy / itemMoney, rounded down, and the promotion
	 * portion gets the rest, skipped if zero. Example: -8 on an item of 70 with 35 non-promotion
	 * gives -4 to each.
	 */
	private void allocateToItem(DiscountCompositeGroup group, BasketItem item, BigDecimal money) {
		BigDecimal itemNormalMoney = item.getTotalMoney(null);
		BigDecimal itemNewMoneyNo = item.getTotalMoney(DiscountMode.No_Enjoy_Promotion);
		if (itemNewMoneyNo.compareTo(BigDecimal.ZERO) != 0) {
			// 计算在该商品上的，不享受促销的金额
			BigDecimal itemAdditionalRateMoneyNo = money.multiply(itemNewMoneyNo).divide(itemNormalMoney,
					MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);
			itemAdditionalRateMoneyNo = MoneyUtils.roundDown(itemAdditionalRateMoneyNo);
			money = money.subtract(itemAdditionalRateMoneyNo);
			addRateComposite(group, item, itemAdditionalRateMoneyNo, DiscountMode.No_Enjoy_Promotion);
		}
		if (money.compareTo(BigDecimal.ZERO) != 0) {
			addRateComposite(group, item, money, DiscountMode.Enjoy_Promotion);
		}
	}

	/**
	 * The ratio is (credential − money) / credential, so for positive credential money a negative
	 * amount gives a value above one before MoneyUtils.toRatio; the unit price is money /
	 * quantity.
	 */
	private void addRateComposite(DiscountCompositeGroup group, BasketItem item, BigDecimal money, DiscountMode mode) {
		BigDecimal credentialMoney = item.getTotalMoney(mode);
		BigDecimal credentialPrice = item.getTotalPrice(mode);
		BigDecimal quantity = item.getQuantity();
		BigDecimal discount = credentialMoney.subtract(money).divide(credentialMoney, MoneyUtils.SCALE,
				BigDecimal.ROUND_HALF_UP);
		discount = MoneyUtils.toRatio(discount);
		BigDecimal discountPrice = money.divide(quantity, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);
		discountPrice = MoneyUtils.toUnitPrice(discountPrice);
		DiscountComposite comp = new DiscountComposite(group);
		comp.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
		comp.setCalculateType(CalculateType.Money);
		comp.setDiscountMode(mode);
		comp.setQuantity(quantity);
		comp.setDiscount(discount);
		comp.setDiscountPrice(discountPrice);
		comp.setDiscountMoney(money);
		comp.setCredentialPrice(credentialPrice);
		comp.setCredentialMoney(credentialMoney);
		item.addDiscountComposite(comp);
	}

	private void applyAdditionalRate(DiscountContext context, DiscountSession session,
			AdditionalRatePriceItem additionalRate) {
		BigDecimal rate = additionalRate.getRate();
		// 无需计算追加价
		if (rate == null || rate.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}
		// 计算订单中全部商品的总金额
		BigDecimal orderTotalMoney = session.getGrossByMode(null);
		// The gross is the divisor for every item's share, so a zero gross skips the rate.
		if (orderTotalMoney.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}
		DiscountCompositeGroup group = createGroup(context, session);
		// 追加价以名称作为模型键
		DiscountModel dm = group.getDiscountModel();
		dm.setModelKey(additionalRate.getName());
		group.addUseCount(1);
		// 计算全单的追加价金额
		BigDecimal totalAdditionalRateMoney = orderTotalMoney.multiply(rate)
				.divide(MoneyUtils.BASE, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(-1));
		totalAdditionalRateMoney = MoneyUtils.roundDown(totalAdditionalRateMoney);
		BigDecimal tmpTotalItemNormalMoney = BigDecimal.ZERO;
		BigDecimal tmpTotalItemAdditionalRateMoney = BigDecimal.ZERO;
		// 按每件商品的金额占总金额的比例来分配每件商品的追加价金额
		for (BasketItem item : session.getBasketItems2()) {
			BigDecimal itemNewNormalMoney = item.getTotalMoney(null);
			// Zero-money items get nothing and do not advance the running total.
			if (itemNewNormalMoney.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			BigDecimal itemPrice = BigDecimal.ZERO;
			tmpTotalItemNormalMoney = tmpTotalItemNormalMoney.add(itemNewNormalMoney);
			BigDecimal itemAdditionalRateMoney;
			// The item that brings the running total to the order gross takes the remainder, so
			// the shares sum to the order amount: -10 over items of 30 and 70 gives -3, then -7.
			if (tmpTotalItemNormalMoney.compareTo(orderTotalMoney) == 0) {
				itemAdditionalRateMoney = totalAdditionalRateMoney.subtract(tmpTotalItemAdditionalRateMoney);
			} else {
				itemAdditionalRateMoney = totalAdditionalRateMoney.multiply(itemNewNormalMoney).divide(orderTotalMoney,
						MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);
				itemAdditionalRateMoney = MoneyUtils.roundDown(itemAdditionalRateMoney);
			}
			tmpTotalItemAdditionalRateMoney = tmpTotalItemAdditionalRateMoney.add(itemAdditionalRateMoney);
			allocateToItem(group, item, itemAdditionalRateMoney);
		}
	}

	@Override
	public void apply(DiscountContext context, DiscountSession session) {
		// Without rate items nothing changes; each rate runs on its own against the same session.
		if (context.getAdditionalRatePriceItems() != null && !context.getAdditionalRatePriceItems().isEmpty()) {
			for (AdditionalRatePriceItem item : context.getAdditionalRatePriceItems()) {
				applyAdditionalRate(context, session, item);
			}
		}

	}

	public long getId() {
		return 2000070000L;
	}

}
