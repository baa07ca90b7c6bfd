/*
 * Applies each configured additional rate to the whole basket as a negative discount, which raises
 * the price, in execute mode, or in check mode only reports whether any rate could apply. apply
 * walks the context's rate items and calls applyToItem for each. applyToItem computes the
 * basket-wide amount and shares it across items in proportion to their money. splitDiscount and
 * addComposite then record each share on its item as DiscountComposite entries divided by
 * promotion mode. Each applied rate gets its own DiscountCompositeGroup keyed by the rate's name,
 * and the instance registers itself in DiscountModelRegistry when constructed.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.util.DecimalUtil;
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
import java.util.List;

/**
 * 额外加价
 */
public class AdditionalRateDiscount implements DiscountRule {

    /**
     * Each construction adds this instance to the DiscountModelRegistry singleton.
     */
    public AdditionalRateDiscount() {
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.PAYMENT_DISCOUNT;
    }

    /**
     * Called once per applied rate, so each rate's composites share a group of their own with a
     * fresh PAYMENT_DISCOUNT model.
     */
    public DiscountCompositeGroup createCompositeGroup(DiscountContext context) {
        DiscountModel discountModel = new DiscountModel(getDiscountModelType());
        return new DiscountCompositeGroup(discountModel);
    }

    @Override
    public boolean apply(DiscountContext context, DiscountedBasket basket, boolean execute) {
        List<AdditionalRatePriceItem> additionalRatePriceList = context.getAdditionalRatePriceItems();
        // A null or empty rate list means nothing to apply, in either mode.
        if (additionalRatePriceList == null || context.getAdditionalRatePriceItems().isEmpty()) {
            return false;
        }
        boolean ret = false;
        // In execute mode the loop never breaks, so every rate item is tried and ret reports
        // whether at least one applied.
        for (AdditionalRatePriceItem rate : context.getAdditionalRatePriceItems()) {
            if (applyToItem(context, basket, rate, execute)) {
                if (execute) {
                    ret = true;
                } else {
                    // 仅检查时，有一项可用即返回
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private boolean applyToItem(DiscountContext context, DiscountedBasket basket, AdditionalRatePriceItem pricePsItem, boolean execute) {
        BigDecimal discountRate = pricePsItem.getRate();
        // A null or zero rate is skipped; a negative rate is not filtered here.
        if (discountRate == null || discountRate.compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        // The basket's total with no mode filter is the base; a zero total is skipped, so the
        // later divisions by discountable cannot divide by zero.
        BigDecimal discountable = basket.getTotalMoney(null);
        if (discountable.compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        // Check mode stops here, before any group or composite is created, so it leaves the basket
        // unchanged.
        if (!execute) {
            return true;
        }

        DiscountCompositeGroup group = createCompositeGroup(context);
        group.getDiscountModel().setModelKey(pricePsItem.getName());
        group.addUseCount(1);
        // 付款折扣金额
        BigDecimal totalDiscountMoney = DecimalUtil.roundMoney(
            discountable.multiply(discountRate).divide(DecimalUtil.ONE_HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)
                .multiply(new BigDecimal(-1)));

        // totalDiscountMoney is the rate taken as a percentage and negated, so it adds to the
        // price: a 200.00 basket at rate 5 gives 200 × 5 / 100 = 10, stored as −10.00. assigned
        // tracks what has been shared out and subTotal tracks the item money seen so far.
        BigDecimal assigned = BigDecimal.ZERO;
        BigDecimal subTotal = BigDecimal.ZERO;
        // Items of 10, 10 and 10 sharing −1.00 get −0.33 and −0.33, and then, once subTotal
        // reaches 30, the remainder −0.34.
        for (BasketItem basketItem : basket.getBasketItems2()) {
            BigDecimal itemMoney = basketItem.getTotalMoney(null);
            // Zero-money items get no share and do not add to subTotal.
            if (itemMoney.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            BigDecimal itemDiscountMoney = BigDecimal.ZERO;
            subTotal = subTotal.add(itemMoney);
            // 最后一项取剩余金额，避免按比例分摊产生的尾差
            if (subTotal.compareTo(discountable) == 0) {
                itemDiscountMoney = totalDiscountMoney.subtract(assigned);
            } else {
                itemDiscountMoney = DecimalUtil.roundMoney(
                    totalDiscountMoney.multiply(itemMoney).divide(discountable, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
            }
            assigned = assigned.add(itemDiscountMoney);
            splitDiscount(group, basketItem, itemDiscountMoney);
        }
        return true;
    }

    /**
     * 按享受促销和不享受促销的金额拆分折扣金额
     */
    private void splitDiscount(DiscountCompositeGroup group, BasketItem basketItem, BigDecimal itemDiscountMoney) {
        // An item of 100 with 40 of no-promotion money and a −5 share gives round(−5 × 40 / 100) =
        // −2 for No_Enjoy_Promotion and −3 for Enjoy_Promotion. totalMoney is non-zero because
        // applyToItem skips zero-money items.
        BigDecimal totalMoney = basketItem.getTotalMoney(null);
        BigDecimal totalNoPromotionMoney = basketItem.getTotalMoney(DiscountMode.No_Enjoy_Promotion);
        if (totalNoPromotionMoney.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal unPromotionDiscount = DecimalUtil.roundMoney(
                itemDiscountMoney.multiply(totalNoPromotionMoney).divide(totalMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
            itemDiscountMoney = itemDiscountMoney.subtract(unPromotionDiscount);
            addComposite(group, basketItem, unPromotionDiscount, DiscountMode.No_Enjoy_Promotion);
        }
        // The Enjoy_Promotion part is recorded only if non-zero, while the no-promotion part is
        // recorded whenever the item has no-promotion money, even if its share rounds to zero.
        if (itemDiscountMoney.compareTo(BigDecimal.ZERO) != 0) {
            addComposite(group, basketItem, itemDiscountMoney, DiscountMode.Enjoy_Promotion);
        }
    }

    private void addComposite(DiscountCompositeGroup group, BasketItem basketItem, BigDecimal itemDiscountMoney,
        DiscountMode discountMode) {
        BigDecimal itemRetailTotalMoney = basketItem.getTotalMoney(discountMode);
        BigDecimal itemRetailTotalPrice = basketItem.getTotalPrice(discountMode);
        BigDecimal quantity = basketItem.getQuantity();

        // discount is the price ratio after the change: retail 60 with −3 gives (60 + 3) / 60 =
        // 1.05 before roundDiscount, above one because the amount adds to the price.
        BigDecimal discount =
            DecimalUtil.roundDiscount(itemRetailTotalMoney.subtract(itemDiscountMoney).divide(itemRetailTotalMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
        // The per-unit share is the mode's money share divided by the item's quantity.
        BigDecimal itemDiscountPrice = DecimalUtil.roundPrice(itemDiscountMoney.divide(quantity, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));

        DiscountComposite composite = new DiscountComposite(group);
        composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
        composite.setCalculateType(CalculateType.Money);
        composite.setDiscountMode(discountMode);
        composite.setQuantity(quantity);
        composite.setDiscount(discount);
        composite.setDiscountPrice(itemDiscountPrice);
        composite.setDiscountMoney(itemDiscountMoney);

        // Credential price and money keep the retail figures for this mode that the change was
        // computed from.
        composite.setCredentialPrice(itemRetailTotalPrice);
        composite.setCredentialMoney(itemRetailTotalMoney);

        basketItem.addDiscountComposite(composite);
    }



}
