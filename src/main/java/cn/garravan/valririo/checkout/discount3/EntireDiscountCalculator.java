/*
 * Applies a whole-order reduction to the items the discount handler lets take part in the
 * ENTIRE_DISCOUNT model, in one of three forms read from the context: a percentage rate, a fixed
 * deduct amount, or a target price for the whole order. apply picks a path, and each path first
 * works out one total money reduction, then spreads it over the items as DiscountComposite records
 * that share a fresh group per call. With execute false a path only reports that it would apply
 * and adds no composites, though it may already have dropped virtual fixed-price items from the
 * fetched list. In each spread one item takes the remainder, so the per-item reductions add up to
 * the total despite rounding.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.util.DiscountModelTypeParser;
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
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import static cn.garravan.valririo.checkout.util.DecimalUtil.HUNDRED;
import static java.math.BigDecimal.ONE;
import static java.math.BigDecimal.ROUND_HALF_UP;
import static java.math.BigDecimal.ZERO;

public class EntireDiscountCalculator implements DiscountRule {

    /**
     * Each construction calls register again with the new instance on the singleton registry.
     */
    public EntireDiscountCalculator() {
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.ENTIRE_DISCOUNT;
    }

    /**
     * Builds a new group keyed to ENTIRE_DISCOUNT on every call; the context argument is not read.
     */
    public DiscountCompositeGroup newCompositeGroup(DiscountContext ctx) {
        DiscountModel model = new DiscountModel(getDiscountModelType());
        return new DiscountCompositeGroup(model);
    }

    /**
     * Returns false when none of the three whole-order options is open or no item qualifies. A
     * rate takes priority over the other two. Otherwise, if the qualifying non-virtual items
     * already sum to zero current money, the reduction is weighted by original money; if not, it
     * is weighted by current money.
     */
    @Override
    public boolean apply(DiscountContext context, DiscountedBasket basket, boolean execute) {
        if (!context.isOpenEntirePrice() && !context.isOpenEntireDiscount() && !context.isOpenEntireDeductAmount()) {
            return false;
        }
        List<BasketItem> items = fetchBasketItems(context, basket);
        if (items.size() <= 0) {
            return false;
        }
        if (context.isOpenEntireDiscount()) {
            return applyEntireDiscount(context, basket, items, execute);
        } else if (sumItemMoney(items, null).compareTo(ZERO) == 0) {
            return applyEntireOriginalBase(context, basket, items, execute);
        } else {
            return applyEntireDeductAmount(context, basket, items, execute);
        }
    }

    /**
     * Turns the rate into one money reduction over all qualifying items' promotion money, e.g. 200
     * at a rate of 85 gives 200 − 170 = 30. Returns false on a zero total, which also keeps the
     * later percent division off a zero divisor.
     */
    private boolean applyEntireDiscount(DiscountContext context, DiscountedBasket basket, List<BasketItem> items, boolean execute) {
        BigDecimal totalMoney = sumItemTotalMoney(items, DiscountMode.Enjoy_Promotion);
        if (totalMoney.compareTo(ZERO) == 0) {
            return false;
        }
        BigDecimal discountMoney = totalMoney.subtract(DecimalUtil.roundMoney(totalMoney.multiply(context.getEntireDiscount()).divide(HUNDRED, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP)));
        BigDecimal discount = context.getEntireDiscount();
        // When the non-virtual items alone can carry the whole reduction, virtual fixed-price
        // items are dropped and the rate is recomputed on what is left, so the same money falls
        // only on them: with 50 of the 200 virtual, 30 is cut from 150, a rate of 120 × 100 / 150
        // = 80. Otherwise virtual items stay and the original rate is kept.
        if (discountMoney.compareTo(sumItemMoney(items, DiscountMode.Enjoy_Promotion)) <= 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BasketItem item = items.get(i);
                if (item.isVirtualFixPrice()) {
                    items.remove(i);
                }
            }
            totalMoney = sumItemTotalMoney(items, DiscountMode.Enjoy_Promotion);
            if (totalMoney.compareTo(ZERO) == 0) {
                return false;
            }
            discount = DecimalUtil.toPercent(totalMoney.subtract(discountMoney).multiply(HUNDRED).divide(totalMoney, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
        }
        DiscountCompositeGroup group;
        // Check mode stops here, before any group is made or composite is added.
        if (!execute) {
            return true;
        }
        group = newCompositeGroup(context);
        group.addUseCount(1);
        BigDecimal allocatedMoney = ZERO;
        BigDecimal allocatedDiscount = ZERO;
        // Items are walked from the end of the list, and zero-money items get no composite and add
        // nothing to the running total. Each other item is cut by the rate until the running money
        // reaches totalMoney, where that item takes what is left of discountMoney: with 100 and 50
        // at rate 80, 50 gets 10 first, then 100 gets 30 − 10 = 20.
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            BigDecimal money = getItemMoney(item, DiscountMode.Enjoy_Promotion);
            if (money.compareTo(ZERO) == 0) {
                continue;
            }
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
            // Customer-pass items are marked Additional, in line with the getItem* helpers reading
            // their additional money.
            if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                composite.setSubjectType(SubjectType.Additional);
            }
            composite.setQuantity(item.getQuantity());
            composite.setDiscount(discount);
            allocatedMoney = allocatedMoney.add(money);
            // 最后一件商品分摊剩余优惠金额，避免尾差
            if (allocatedMoney.compareTo(totalMoney) == 0) {
                composite.setDiscountMoney(discountMoney.subtract(allocatedDiscount));
            } else {
                composite.setDiscountMoney(money.subtract(DecimalUtil.roundMoney(money.multiply(composite.getDiscount()).divide(HUNDRED, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP))));
            }
            allocatedDiscount = allocatedDiscount.add(composite.getDiscountMoney());
            BigDecimal price = getItemPrice(item, DiscountMode.Enjoy_Promotion);
            // The per-unit cut is the current price minus the rounded unit price after the cut;
            // quantity must be non-zero or the division throws ArithmeticException.
            composite.setDiscountPrice(price.subtract(DecimalUtil.roundPrice(money.subtract(composite.getDiscountMoney()).divide(composite.getQuantity(), DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP))));
            composite.setCredentialPrice(price);
            composite.setCredentialMoney(money);
            item.addDiscountComposite(composite);
        }
        return true;
    }

    /**
     * Spreads a fixed reduction, from a deduct amount or a target whole-order price, over the
     * items by current money. Virtual items are dropped under the same test as the rate path, and
     * the rate is derived from the base only afterwards.
     */
    private boolean applyEntireDeductAmount(DiscountContext context, DiscountedBasket basket, List<BasketItem> items, boolean execute) {
        BigDecimal totalMoney = sumItemTotalMoney(items, null);
        BigDecimal discountBase = resolveEntireBase(context, basket, items);
        if (discountBase.compareTo(sumItemMoney(items, null)) <= 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BasketItem item = items.get(i);
                if (item.isVirtualFixPrice()) {
                    items.remove(i);
                }
            }
            totalMoney = sumItemTotalMoney(items, null);
        }
        if (!execute) {
            return true;
        }
        // The rate is the share left after the cut, e.g. 60 off 300 gives (300 − 60) × 100 / 300 =
        // 80; distributeDiscount uses it for every item's cut except the remainder item.
        BigDecimal discount = DecimalUtil.toPercent(totalMoney.subtract(discountBase).multiply(HUNDRED).divide(totalMoney, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
        DiscountCompositeGroup group = newCompositeGroup(context);
        group.addUseCount(1);
        // Items outside promotions are served first with their proportional share of the base:
        // with 100 of 300 outside and a base of 60 they get 20, and the remaining 40 is spread
        // over the 200 of promotion money. Both passes share the group and the rate.
        BigDecimal noPromotionMoney = sumItemTotalMoney(items, DiscountMode.No_Enjoy_Promotion);
        if (noPromotionMoney.compareTo(ZERO) != 0) {
            BigDecimal noPromotionDiscount = DecimalUtil.roundMoney(discountBase.multiply(noPromotionMoney).divide(totalMoney, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
            distributeDiscount(items, group, noPromotionMoney, noPromotionDiscount, discount, DiscountMode.No_Enjoy_Promotion);
            discountBase = discountBase.subtract(noPromotionDiscount);
            totalMoney = totalMoney.subtract(noPromotionMoney);
        }
        // Skipped when all money sat outside promotions, leaving nothing to spread.
        if (totalMoney.compareTo(ZERO) != 0) {
            distributeDiscount(items, group, totalMoney, discountBase, discount, DiscountMode.Enjoy_Promotion);
        }
        return true;
    }

    /**
     * Spreads discountMoney over the items' money in the given mode, walking from the end and
     * skipping zero-money items; each is cut at the given rate except the one whose money brings
     * the running sum to totalMoney, which takes the rest. totalMoney must equal the sum of those
     * items' money in this mode for that remainder case to be reached.
     */
    private void distributeDiscount(List<BasketItem> items, DiscountCompositeGroup group, BigDecimal totalMoney, BigDecimal discountMoney, BigDecimal discount, DiscountMode discountMode) {
        BigDecimal allocatedMoney = ZERO;
        BigDecimal allocatedDiscount = ZERO;
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            BigDecimal money = getItemMoney(item, discountMode);
            if (money.compareTo(ZERO) == 0) {
                continue;
            }
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(discountMode);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
            if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                composite.setSubjectType(SubjectType.Additional);
            }
            composite.setQuantity(item.getQuantity());
            composite.setDiscount(discount);
            composite.setCredentialPrice(getItemPrice(item, discountMode));
            composite.setCredentialMoney(getItemMoney(item, discountMode));
            allocatedMoney = allocatedMoney.add(money);
            // 最后一件商品分摊剩余优惠金额，避免尾差
            if (allocatedMoney.compareTo(totalMoney) == 0) {
                composite.setDiscountMoney(discountMoney.subtract(allocatedDiscount));
            } else {
                BigDecimal credentialMoney = composite.getCredentialMoney();
                composite.setDiscountMoney(credentialMoney.subtract(DecimalUtil.roundMoney(credentialMoney.multiply(composite.getDiscount()).divide(HUNDRED, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP))));
            }
            allocatedDiscount = allocatedDiscount.add(composite.getDiscountMoney());
            BigDecimal credentialPrice = composite.getCredentialPrice();
            composite.setDiscountPrice(credentialPrice.subtract(DecimalUtil.roundPrice(composite.getCredentialMoney().subtract(composite.getDiscountMoney()).divide(composite.getQuantity(), DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP))));
            item.addDiscountComposite(composite);
        }
    }

    /**
     * Taken when the qualifying items' current money sums to zero, so the reduction is weighted by
     * original money instead. Because that sum is zero here, virtual items are dropped only when
     * the base is zero or negative.
     */
    private boolean applyEntireOriginalBase(DiscountContext context, DiscountedBasket basket, List<BasketItem> items, boolean execute) {
        BigDecimal discountBase = resolveEntireBase(context, basket, items);
        if (discountBase.compareTo(sumItemMoney(items, null)) <= 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BasketItem item = items.get(i);
                if (item.isVirtualFixPrice()) {
                    items.remove(i);
                }
            }
        }
        if (!execute) {
            return true;
        }
        DiscountCompositeGroup group = newCompositeGroup(context);
        group.addUseCount(1);
        // Items outside promotions again take their proportional share first, here of original
        // money, which must be non-zero for that division.
        BigDecimal originalMoney = sumItemOriginalMoney(items, null);
        BigDecimal noPromotionOriginalMoney = sumItemOriginalMoney(items, DiscountMode.No_Enjoy_Promotion);
        if (noPromotionOriginalMoney.compareTo(ZERO) != 0) {
            BigDecimal noPromotionDiscount = DecimalUtil.roundMoney(discountBase.multiply(noPromotionOriginalMoney).divide(originalMoney, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
            distributeDiscountMoney(items, group, noPromotionOriginalMoney, noPromotionDiscount, DiscountMode.No_Enjoy_Promotion);
            discountBase = discountBase.subtract(noPromotionDiscount);
            originalMoney = originalMoney.subtract(noPromotionOriginalMoney);
        }
        distributeDiscountMoney(items, group, originalMoney, discountBase, DiscountMode.Enjoy_Promotion);
        return true;
    }

    /**
     * Each item's cut is its share of discountMoney by original money rather than a rate, so the
     * stored rate is zero, and zero-money items are not skipped. Credential price and money still
     * come from current values. The loop stops once the cuts reach discountMoney, so earlier items
     * in the list then get no composite: a zero discountMoney gives only the last item a
     * composite, with a zero cut.
     */
    private void distributeDiscountMoney(List<BasketItem> items, DiscountCompositeGroup group, BigDecimal totalMoney, BigDecimal discountMoney, DiscountMode discountMode) {
        BigDecimal allocatedMoney = ZERO;
        BigDecimal allocatedDiscount = ZERO;
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            BigDecimal money = getItemOriginalMoney(item, discountMode);
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(discountMode);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.ENTIRE_DISCOUNT);
            if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                composite.setSubjectType(SubjectType.Additional);
            }
            composite.setQuantity(item.getQuantity());
            composite.setDiscount(ZERO);
            composite.setCredentialPrice(getItemPrice(item, discountMode));
            composite.setCredentialMoney(getItemMoney(item, discountMode));
            allocatedMoney = allocatedMoney.add(money);
            // 最后一件商品分摊剩余优惠金额，避免尾差
            if (allocatedMoney.compareTo(totalMoney) == 0) {
                composite.setDiscountMoney(discountMoney.subtract(allocatedDiscount));
            } else {
                composite.setDiscountMoney(DecimalUtil.roundMoney(discountMoney.multiply(money).divide(totalMoney, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP)));
            }
            allocatedDiscount = allocatedDiscount.add(composite.getDiscountMoney());
            BigDecimal discountPrice = DecimalUtil.roundPrice(composite.getCredentialMoney().subtract(composite.getDiscountMoney()).divide(composite.getQuantity(), DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
            composite.setDiscountPrice(composite.getCredentialPrice().subtract(discountPrice));
            item.addDiscountComposite(composite);
            if (allocatedDiscount.compareTo(discountMoney) == 0) {
                break;
            }
        }
    }

    /**
     * A target price takes priority over a deduct amount when both are open.
     */
    private BigDecimal resolveEntireBase(DiscountContext context, DiscountedBasket basket, List<BasketItem> items) {
        if (context.isOpenEntirePrice()) {
            return resolveEntirePriceBase(context, basket, items);
        }
        return resolveDeductAmountBase(context, basket, items);
    }

    /**
     * Caps the deduct amount at the money of the whole basket, not only of the qualifying items:
     * 80 off a basket of 50 gives 50.
     */
    private BigDecimal resolveDeductAmountBase(DiscountContext context, DiscountedBasket basket, List<BasketItem> items) {
        BigDecimal totalMoney = sumItemTotalMoney(basket.getBasketItems2(), null);
        if (context.getEntireDeductAmount().compareTo(totalMoney) > 0) {
            return totalMoney;
        }
        return context.getEntireDeductAmount();
    }

    /**
     * Turns the target whole-order price into a money reduction on the qualifying items. Payable
     * total and target are both brought down to those items, then the target is rescaled from
     * payable terms to item money: with 100 of item money payable as 110 and a target of 88, 88 ×
     * 100 / 110 = 80, giving a reduction of 20.
     */
    private BigDecimal resolveEntirePriceBase(DiscountContext context, DiscountedBasket basket, List<BasketItem> items) {
        BigDecimal totalMoney = sumItemTotalMoney(basket.getBasketItems2(), null);
        // Excluded items are basket items that neither match the ENTIRE_DISCOUNT model nor sit in
        // the qualifying list.
        BigDecimal excludedMoney = sumOutsideEntireMoney(basket, null, items);
        // 参与整单折扣的商品金额
        BigDecimal entireMoney = totalMoney.subtract(excludedMoney);
        BigDecimal payableMoney = basket.getTotalMoneyWithTaxAndServiceFee().subtract(basket.getCustomerPassProductMoney());

        BigDecimal totalPrice = context.getEntirePrice().subtract(basket.getCustomerPassProductMoney());
        // With the switch off the whole service fee with tax is removed from both; with it on only
        // the excluded items' share by money is removed, e.g. 12 of fee with 30 of 120 excluded
        // removes 3.
        if (!DiscountSwitch.serviceFeeBaseOnDiscountResult(context.getUserId())) {
            BigDecimal serviceFeeWithTax = basket.getServiceFeeWithTax();
            payableMoney = payableMoney.subtract(serviceFeeWithTax);
            totalPrice = totalPrice.subtract(serviceFeeWithTax);
        } else if (totalMoney.compareTo(ZERO) != 0) {
            BigDecimal serviceFeeWithTax = DecimalUtil.roundMoney(basket.getServiceFeeWithTax().multiply(excludedMoney).divide(totalMoney, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
            payableMoney = payableMoney.subtract(serviceFeeWithTax);
            totalPrice = totalPrice.subtract(serviceFeeWithTax);
        }
        BigDecimal outsideMoneyWithTax = sumOutsideEntireMoneyWithTax(basket, null, items);
        payableMoney = payableMoney.subtract(outsideMoneyWithTax);
        totalPrice = totalPrice.subtract(outsideMoneyWithTax);
        // With nothing payable the rescaling has no divisor, so the base is the negated target
        // taken back out of fees: a target of −11.5 with a fee rate of 0.15 gives 10.
        if (payableMoney.compareTo(ZERO) == 0) {
            BigDecimal feeRate = calculateFeeRate(context, basket);
            return DecimalUtil.roundMoney(ZERO.subtract(totalPrice).divide(ONE.add(feeRate), DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
        }
        return entireMoney.subtract(DecimalUtil.roundMoney(totalPrice.multiply(entireMoney).divide(payableMoney, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP)));
    }

    /**
     * Builds a fraction, not a percent: tax 10, service 5 and tax levied on the service fee give
     * 0.10 + 0.05 + 0.005 = 0.155. Tax counts when the first basket item collects it, so the
     * basket must hold an item or get(0) throws.
     */
    private BigDecimal calculateFeeRate(DiscountContext context, DiscountedBasket basket) {
        BigDecimal feeRate = ZERO;
        BigDecimal taxFeeRate = context.getTaxFeeRate();
        if (taxFeeRate != null && basket.getBasketItems2().get(0).needCollectTax()) {
            feeRate = feeRate.add(taxFeeRate.divide(HUNDRED, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP));
        }
        BigDecimal serviceFeeRate = context.getServiceFeeRate();
        if (serviceFeeRate != null && DiscountSwitch.serviceFeeBaseOnDiscountResult(context.getUserId())) {
            BigDecimal serviceRate = serviceFeeRate.divide(HUNDRED, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP);
            feeRate = feeRate.add(serviceRate);
            if (DiscountSwitch.serviceFeeLevyTax(context.getUserId()) && context.getTaxFeeRate() != null) {
                feeRate = feeRate.add(serviceRate.multiply(context.getTaxFeeRate().divide(HUNDRED, DecimalUtil.DECIMAL_SCALE, ROUND_HALF_UP)));
            }
        }
        return feeRate;
    }

    /**
     * Leaves out virtual fixed-price items, unlike sumItemTotalMoney, which counts every item.
     */
    private BigDecimal sumItemMoney(List<BasketItem> items, DiscountMode discountMode) {
        BigDecimal sum = ZERO;
        for (BasketItem item : items) {
            if (item.isVirtualFixPrice()) {
                continue;
            }
            sum = sum.add(getItemMoney(item, discountMode));
        }
        return sum;
    }

    private BigDecimal sumOutsideEntireMoney(DiscountedBasket basket, DiscountMode discountMode, List<BasketItem> items) {
        BigDecimal sum = ZERO;
        for (BasketItem item : basket.getBasketItems2()) {
            if (DiscountModelTypeParser.matches(item, DiscountModelType.ENTIRE_DISCOUNT) || items.contains(item)) {
                continue;
            }
            sum = sum.add(getItemMoney(item, discountMode));
        }
        return sum;
    }

    private BigDecimal sumOutsideEntireMoneyWithTax(DiscountedBasket basket, DiscountMode discountMode, List<BasketItem> items) {
        BigDecimal sum = ZERO;
        for (BasketItem item : basket.getBasketItems2()) {
            if (DiscountModelTypeParser.matches(item, DiscountModelType.ENTIRE_DISCOUNT) || items.contains(item)) {
                continue;
            }
            sum = sum.add(getItemMoneyWithTax(item, discountMode));
        }
        return sum;
    }

    private BigDecimal sumItemTotalMoney(List<BasketItem> items, DiscountMode discountMode) {
        BigDecimal sum = ZERO;
        for (BasketItem item : items) {
            sum = sum.add(getItemMoney(item, discountMode));
        }
        return sum;
    }

    private BigDecimal sumItemOriginalMoney(List<BasketItem> items, DiscountMode discountMode) {
        BigDecimal sum = ZERO;
        for (BasketItem item : items) {
            sum = sum.add(getItemOriginalMoney(item, discountMode));
        }
        return sum;
    }

    /**
     * Customer-pass items are valued by their additional amounts in each getter below, other items
     * by their regular totals.
     */
    private BigDecimal getItemMoneyWithTax(BasketItem item, DiscountMode discountMode) {
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            return item.getTotalAdditionalMoneyWithTax(discountMode, null);
        }
        return item.getTotalMoneyWithTax(discountMode);
    }

    private BigDecimal getItemMoney(BasketItem item, DiscountMode discountMode) {
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            return item.getTotalAdditionalMoney(discountMode, null);
        }
        return item.getTotalMoney(discountMode);
    }

    private BigDecimal getItemOriginalMoney(BasketItem item, DiscountMode discountMode) {
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            return item.getTotalOriginalAdditionalMoney(discountMode, null);
        }
        return item.getTotalOriginalMoney(discountMode);
    }

    private BigDecimal getItemPrice(BasketItem item, DiscountMode discountMode) {
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            return item.getTotalAdditionalPrice(discountMode, null);
        }
        return item.getTotalPrice(discountMode);
    }

    /**
     * The returned list is what the paths above may shrink by removing virtual items.
     */
    private List<BasketItem> fetchBasketItems(DiscountContext context, DiscountedBasket basket) {
        List<DiscountModel> models = Collections.singletonList(new DiscountModel(getDiscountModelType()));
        return context.getHandlerContext().getDiscountHandler().filterItems(basket.getBasketItems2(), models);
    }
}
