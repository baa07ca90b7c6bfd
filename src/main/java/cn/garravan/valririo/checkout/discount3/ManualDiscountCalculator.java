/*
 * Applies per-item manual changes, either a percentage or a fixed unit price, to the items the
 * discount handler selects for a fresh MANUAL_DISCOUNT group. apply walks the selection and hands
 * each item to applyManualDiscount, which records one DiscountComposite holding the unit and total
 * reductions. With execute false it only reports whether some selected item has a manual option
 * open.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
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

import java.math.BigDecimal;
import java.util.List;

import static cn.garravan.valririo.checkout.util.DecimalUtil.HUNDRED;
import static java.math.BigDecimal.ROUND_HALF_UP;

public class ManualDiscountCalculator implements DiscountRule {

    public ManualDiscountCalculator() {
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.MANUAL_DISCOUNT;
    }

    public DiscountCompositeGroup newCompositeGroup(DiscountContext ctx) {
        DiscountModel model = new DiscountModel(getDiscountModelType());
        return new DiscountCompositeGroup(model);
    }

    @Override
    public boolean apply(DiscountContext context, DiscountedBasket basket, boolean execute) {
        // The group is made before selection because selectItems takes it; its use count is raised
        // once items exist, whether or not any item has a manual option.
        DiscountCompositeGroup group = newCompositeGroup(context);
        List<BasketItem> items = context.getHandlerContext().getDiscountHandler().selectItems(basket.getBasketItems2(), group);
        boolean applied = false;
        if (items == null || items.isEmpty()) {
            return applied;
        }
        group.addUseCount(1);
        // In check mode the first qualifying item, walking from the end, settles the answer.
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            if (applyManualDiscount(basket, item, group, execute)) {
                if (!execute) {
                    return true;
                }
                applied = true;
            }
        }
        return applied;
    }

    /**
     * Manual discount wins when both options are open. discountPrice holds the unit price after
     * the change, and the composite stores its difference to the current price: price 20, quantity
     * 3 and a manual discount of 75 give 15 per unit and 45 in total, so cuts of 5 and 15.
     */
    private boolean applyManualDiscount(DiscountedBasket basket, BasketItem item, DiscountCompositeGroup group, boolean execute) {
        if (!item.isOpenManualDiscount()
                && !item.isOpenManualPrice()) {
            return false;
        }
        if (!execute) {
            return true;
        }
        BigDecimal totalPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal totalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
        BigDecimal discountPrice;
        BigDecimal discount;
        CalculateType calculateType;
        if (item.isOpenManualDiscount()) {
            // totalPrice * manualDiscount / 100
            discountPrice = DecimalUtil.roundPrice(totalPrice.multiply(item.getManualDiscount()).divide(HUNDRED, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
            discount = item.getManualDiscount();
            calculateType = CalculateType.Discount;
        } else {
            discountPrice = item.getManualPrice();
            // A zero unit price counts as no discount. Example: a manual price of 15 on 20 gives 75.
            discount = totalPrice.signum() == 0 ? HUNDRED
                    : DecimalUtil.toPercent(discountPrice.multiply(HUNDRED).divide(totalPrice, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
            calculateType = CalculateType.Money;
        }
        // Rounded total after the change; the money cut is the current total minus this, so
        // rounding of price times quantity lands in the cut.
        BigDecimal discountMoney = DecimalUtil.roundMoney(discountPrice.multiply(item.getQuantity()));
        DiscountComposite discountComposite = new DiscountComposite(group);
        discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        discountComposite.setCalculateType(calculateType);
        discountComposite.setDiscountType(DiscountType.ITEM_MANUAL_DISCOUNT);
        discountComposite.setQuantity(item.getQuantity());
        discountComposite.setDiscount(discount);
        discountComposite.setDiscountPrice(totalPrice.subtract(discountPrice));
        discountComposite.setDiscountMoney(totalMoney.subtract(discountMoney));
        discountComposite.setCredentialMoney(totalMoney);
        discountComposite.setCredentialPrice(totalPrice);
        item.addDiscountComposite(discountComposite);
        return true;
    }
}
