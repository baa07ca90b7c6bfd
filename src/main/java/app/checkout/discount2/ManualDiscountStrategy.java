/*
 * Applies per-item manual discounts, where each flagged item carries either a manual rate or a
 * manual unit price. The other value is derived from it, and the difference from the item's
 * promotion-eligible price and money is recorded as one composite per item in a single shared
 * group.
 */
package app.checkout.discount2;

import app.checkout.discount.DiscountSession;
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

import java.math.BigDecimal;
import java.util.List;

public class ManualDiscountStrategy implements DiscountStrategy {

	public final static DiscountModelType modelType = DiscountModelType.MANUAL_DISCOUNT;

	/**
	 * Items with neither manual option set are left untouched.
	 */
	private void applyItemManualDiscount(DiscountSession session, BasketItem item, DiscountCompositeGroup group){
		if (!item.isOpenManualDiscount()
				&& !item.isOpenManualPrice()){
			return;
		}

		BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
		BigDecimal total = item.getTotalMoney(DiscountMode.Enjoy_Promotion);

		BigDecimal creditPrice;
		BigDecimal creditDiscount;
		CalculateType type;

		// Either a manual discount rate or a manual price; the other value is derived from it
		if (item.isOpenManualDiscount()) {
			// When both options are set, the manual rate is used and the manual price is ignored.
			creditPrice = MoneyUtils.roundPrice(
					price.multiply(item.getManualDiscount()).divide(MoneyUtils.PERCENT_BASE, MoneyUtils.ROUNDING_MODE, 4));
			creditDiscount = item.getManualDiscount();
			type = CalculateType.Discount;
		} else {
			creditPrice = item.getManualPrice();
			// A zero unit price yields the full PERCENT_BASE rate, which avoids dividing by zero.
			creditDiscount = price.signum() == 0 ? MoneyUtils.PERCENT_BASE
					: MoneyUtils.roundRate(creditPrice.multiply(MoneyUtils.PERCENT_BASE).divide(price, MoneyUtils.ROUNDING_MODE, 4));
			type = CalculateType.Money;
		}
		// For example, with a price of 20, a manual price of 15 and a quantity of 3, creditMoney
		// is 45, the discount money is 60 − 45 = 15, the discount price is 5 and the rate is 0.75
		// of PERCENT_BASE.
		BigDecimal creditMoney = MoneyUtils.roundMoney(creditPrice.multiply(item.getQuantity()));

		DiscountComposite composite = new DiscountComposite(group);
		composite.setDiscountMode(DiscountMode.Enjoy_Promotion);

		composite.setCalculateType(type);

		composite.setDiscountType(DiscountType.ITEM_MANUAL_DISCOUNT);

		composite.setQuantity(item.getQuantity());
		composite.setDiscount(creditDiscount);

		composite.setDiscountPrice(price.subtract(creditPrice));
		composite.setDiscountMoney(total.subtract(creditMoney));

		composite.setCredentialMoney(total);
		composite.setCredentialPrice(price);

		item.addDiscountComposite(composite);
	}

	@Override
	public void apply(DiscountContext context, DiscountSession session){
		DiscountModel model = new DiscountModel(getModelType());
		List<BasketItem> items = session.getItemsForModel(model);

		if (items == null || items.isEmpty()) {
			return;
		}

		// One group is counted once per apply, even when none of the items has a manual option
		// set.
		DiscountCompositeGroup group = new DiscountCompositeGroup(session, model);
		group.addUseCount(1);

		for (int i = items.size() - 1; i >= 0; i--) {
			applyItemManualDiscount(session, items.get(i), group);
		}
	}

	@Override
	public DiscountModelType getModelType() {
		return modelType;
	}

	public long getTypeId() {
		return 12288L;
	}
}
