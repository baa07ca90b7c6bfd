/*
 * Computes the loyalty points earned by the current order. calculatePoints loads the sale
 * statistics rule into pointRule once and keeps it for later calls. It returns zero unless the
 * rule's total count is 1 and a point-earning customer is attached. It then dispatches on the
 * rule's mode to amount-ratio, per-item, threshold or combined strategies. isRewardable decides
 * which items count in each strategy. The helpers read pointRule directly, so they rely on
 * calculatePoints having loaded it first.
 */
package app.checkout.discount;

import app.api.ApiProvider;
import app.checkout.promotion.DiscountRule;
import app.checkout.promotion.SaleStatistics;

import app.checkout.util.MoneyUtils;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.SalesType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointRewardCalculator {
    private DiscountSession context;
    private SaleStatistics pointRule;

    public PointRewardCalculator(DiscountSession session) {
        this.context = session;
    }

    /**
     * Walks the items, and for each rewardable item the first matching case adds points. A
     * barcode-less item with a function present uses the function. An item with a positive reward
     * point uses either a percent of its tax-inclusive total (type 1: total 50, point 10 gives 5)
     * or quantity × proportional points (type null or 0). Next comes a category rule's discount,
     * then the function. The sum is truncated to 2 decimals.
     */
    private BigDecimal sumRewardPoints(AmountFunction function) {
        List<DiscountRule> rules = ApiProvider.getInstance().findDiscountRules(context.getDiscountContext().getUserId());
        // Rules are keyed by rule id, and a duplicate id keeps the last rule. The lookup below
        // keys into this map with the item's category uid.
        Map<Long, DiscountRule> maps = new HashMap<>();
        if (rules != null) {
            for (DiscountRule rule : rules)
                maps.put(rule.getRuleId(), rule);
        }
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : context.getBasketItems2()) {
            if (!isRewardable(item))
                continue;
            // In mode 3 the function is null, so barcode-less items fall through to the
            // reward-point and category checks instead.
            if ((item.getBarcode() == null || item.getBarcode().length() == 0) && function != null) {
                total = total.add(function.amountOf(item));
                continue;
            }
            if (item.getRewardPoint() != null && item.getRewardPoint().compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal rewardPoint = item.getRewardPointType();
                if (rewardPoint != null && MoneyUtils.isSameAmount(rewardPoint, BigDecimal.ONE)) {
                    total = total.add(item.getTotalMoneyWithTax(null).multiply(item.getRewardPoint()).divide(MoneyUtils.HUNDRED, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
                    continue;
                }
                // Any other reward point type adds nothing, but the continue still skips the
                // category and function cases.
                if (rewardPoint == null || MoneyUtils.isSameAmount(rewardPoint, BigDecimal.ZERO)) {
                    BigDecimal quantityPoint = proportionalPoints(item, item.getRewardPoint());
                    total = total.add(item.getQuantity().multiply(quantityPoint));
                }
                continue;
            }

            // A category uid of 0 never matches, even if a rule with id 0 exists.
            if (item.getCategoryUid() != 0 && maps.containsKey(item.getCategoryUid())) {
                DiscountRule rule = maps.get(item.getCategoryUid());
                BigDecimal discount = rule == null ? BigDecimal.ZERO : rule.calculateDiscount(item.getQuantity(), item.getTotalMoneyWithTax(null));
                total = total.add(discount);
                continue;
            }

            if (function != null)
                total = total.add(function.amountOf(item));
        }
        return total.setScale(2,BigDecimal.ROUND_DOWN);
    }

    /**
     * Used by modes 5 and 6, which pass the ratio calculator as the fallback for items without
     * their own reward points.
     */
    private BigDecimal sumAllRewardPoints() {
        return sumRewardPoints(new ItemRatioCalculator(this));
    }

    /**
     * If any of the four listed discount types applies, the points are scaled by paid total /
     * original total. For example, original 100, paid 80 and 5 points gives 5 × 0.8 = 4. Otherwise
     * the points are returned unchanged. The original total must be nonzero, or the divide throws
     * ArithmeticException.
     */
    private BigDecimal proportionalPoints(BasketItem basketItem, BigDecimal originPoints) {
        boolean hasDiscounted = false;
        for (DiscountComposite composite : basketItem.getDiscountComposites()) {
            DiscountType discountType = composite.getDiscountType();
            if (DiscountType.ITEM_MANUAL_DISCOUNT.equals(discountType)
                    || DiscountType.PROMOTION_PRODUCT_DISCOUNT.equals(discountType)
                    || DiscountType.CUSTOMER_DISCOUNT.equals(discountType)
                    || DiscountType.ENTIRE_DISCOUNT.equals(discountType)) {
                hasDiscounted = true;
                break;
            }
        }
        if (hasDiscounted) {
            /*原始总价*/
            BigDecimal originTotal = basketItem.getTotalOriginalMoney(null);
            /*享受折扣总金额*/
            BigDecimal rewardTotal = basketItem.getTotalMoney(null);
            return originPoints.multiply(rewardTotal.divide(originTotal, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP));
        }
        return originPoints;
    }

    /**
     * Revenue is the amount per point; a null or non-positive ratio yields zero. Eligible 157.3
     * with ratio 10 gives 15.73, rounded half-up to SCALE.
     */
    private BigDecimal pointsFromAmount() {
        BigDecimal amountRatio = pointRule.getRevenue();
        if (amountRatio == null || BigDecimal.ZERO.compareTo(amountRatio) >= 0)
            return BigDecimal.ZERO;
        BigDecimal amount = eligibleAmount();
        return amount.divide(amountRatio, MoneyUtils.SCALE, BigDecimal.ROUND_HALF_UP);
    }

    private BigDecimal wholePointsFromAmount() {
        BigDecimal amountRatio = pointRule.getRevenue();
        if (amountRatio == null || BigDecimal.ZERO.compareTo(amountRatio) >= 0)
            return BigDecimal.ZERO;
        BigDecimal amount = eligibleAmount();
        // Same ratio, but truncated to whole points: 157.3 / 10 gives 15.
        return amount.divide(amountRatio, 0, BigDecimal.ROUND_DOWN);
    }

    /**
     * Awards at most one point. With condition 100, an eligible amount of 250 still gives 1, and
     * 99.99 gives 0.
     */
    private BigDecimal thresholdPoints() {
        BigDecimal condition = pointRule.getOtherTotal();
        if (condition == null || BigDecimal.ZERO.compareTo(condition) >= 0)
            return BigDecimal.ZERO;
        BigDecimal amount = eligibleAmount();
        if (amount.compareTo(condition) >= 0)
            return BigDecimal.ONE;
        return BigDecimal.ZERO;
    }


    /**
     * Starts from the final payable and subtracts the tax-inclusive total of each non-rewardable
     * item. A null payable yields zero.
     */
    private BigDecimal eligibleAmount() {
        BigDecimal amount = context.getFinalPayable();
        if (amount == null)
            return BigDecimal.ZERO;
        for (BasketItem item : context.getBasketItems2()) {
            if (!isRewardable(item))
                amount = amount.subtract(item.getTotalMoneyWithTax(null));
        }
        return amount;
    }

    /**
     * Returns true as soon as any composite has a type outside the five listed. An item with no
     * composites, or with only those types, returns false.
     */
    private boolean hasExcludedComposite(BasketItem basketItem) {
        for (DiscountComposite composite : basketItem.getDiscountComposites()) {
            switch (composite.getDiscountType()) {
                case ITEM_MANUAL_DISCOUNT:
                case ENTIRE_DISCOUNT:
                case CUSTOMER_PASS_PRODUCT_DISCOUNT:
                case CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT: //会员积分抵扣金额折扣
                case CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT:
                    continue;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks run in this order: a null quantity, a pass-product discount (allowed only when the
     * per-user switch is on), and a point-exchange product, which is always excluded. Barcode-less
     * items then need the rule's flag, and barcoded items with isPoint set to anything but 1 are
     * excluded; a null isPoint passes. After that come zero-priced gifts and, when returnCount is
     * 1, items carrying other discount types.
     */
    private boolean isRewardable(BasketItem basketItem) {
        if (basketItem.getQuantity() == null)
            return false;
        if (basketItem.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            if (!DiscountSwitch.usePassProductNeedGaingPoint(context.getDiscountContext().getUserId()))
                return false;
        }

        /*被积分折算金额的商品不能获得积分*/
        if (basketItem.hasDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
            return false;
        }

        if (basketItem.getBarcode() == null || basketItem.getBarcode().length() == 0) {
            if (!pointRule.hasFlagOne())
                return false;
        } else {
            if (basketItem.getIsPoint() != null && basketItem.getIsPoint() != 1)
                return false;
        }
        if (basketItem.isGift() && basketItem.getTotalMoneyWithTax(null).compareTo(BigDecimal.ZERO) == 0)
            return false;

        if (pointRule.getReturnCount() == 1 && hasExcludedComposite(basketItem))
            return false;
        return true;
    }

    public BigDecimal calculatePoints() {
        if (pointRule == null) {
            // Fetched only while pointRule is null, so a null result is fetched again on the next
            // call.
            pointRule = ApiProvider.getInstance().findSaleStatistics(context.getDiscountContext().getUserId());
        }
        if (pointRule == null || pointRule.getTotalCount() != 1)
            return BigDecimal.ZERO;

        // The customer must exist, have a uid above 0, and belong to a category whose point flag
        // is nonzero.
        if (context.getDiscountContext().getCustomer() == null || context.getDiscountContext().getCustomer().getUid() <= 0 || context.getDiscountContext().getCustomer().getCustomerCategoryIsPoint() == 0)
            return BigDecimal.ZERO;

        BigDecimal totalPoints;

        /*赠送方式*/
        switch (pointRule.getDiscountCount()) {
            case 1:
                //按总金额比值取积分,忽略小数部分
                totalPoints = wholePointsFromAmount();
                break;
            case 2: {
                //按总金额比值取积分
                totalPoints = pointsFromAmount();
                break;
            }
            case 3: {
                //按商品比值领取积分
                totalPoints = sumRewardPoints(null);
                break;
            }
            case 4: {
                //整单满多少金额获得1分
                totalPoints = thresholdPoints();
                break;
            }
            case 5:
                //折合积分金额计算；保留小数
                totalPoints = sumAllRewardPoints();
                break;
            case 6:
                //折合积分金额计算；不保留小数
                totalPoints = sumAllRewardPoints().setScale(0, BigDecimal.ROUND_DOWN);
                break;
            // Unknown modes award nothing.
            default:
                totalPoints = BigDecimal.ZERO;
        }

        // Only sales pass through the customer discount; every other sales type returns the raw
        // total.
        if (context.getDiscountContext().getSalesType() == SalesType.SALE){
            BigDecimal discountPoint = new CustomerDiscount(context).applyDiscount(totalPoints);
            totalPoints = discountPoint;
        } else if (context.getDiscountContext().getSalesType() == SalesType.REFUND){
        }

        return totalPoints;
    }

    private interface AmountFunction {
        BigDecimal amountOf(BasketItem item);
    }

    /**
     * Fallback for modes 5 and 6. It divides the item's total money (not the tax-inclusive total)
     * by the revenue ratio and truncates to 2 decimals, so 25.99 with ratio 10 gives 2.59. It
     * repeats the ratio and rewardable checks itself.
     */
    private class ItemRatioCalculator implements AmountFunction {
        private PointRewardCalculator owner;

        public ItemRatioCalculator(PointRewardCalculator owner) {
            this.owner = owner;
        }

        @Override
        public BigDecimal amountOf(BasketItem item) {
            BigDecimal amountRatio = owner.pointRule.getRevenue();
            if (amountRatio == null || BigDecimal.ZERO.compareTo(amountRatio) >= 0)
                return BigDecimal.ZERO;
            if (!owner.isRewardable(item))
                return BigDecimal.ZERO;
            return item.getTotalMoney(null).divide(amountRatio, 2, BigDecimal.ROUND_DOWN);
        }
    }
}
