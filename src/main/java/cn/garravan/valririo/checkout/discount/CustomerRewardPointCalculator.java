package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.request.PointExchangeConfig;
import cn.garravan.valririo.checkout.model.CategoryRule;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员积分计算: the points the sale's customer earns under the shop's point rule.
 *
 * The rule (PointExchangeConfig) must have pointRewardEnabled 1 and the customer a positive uid
 * in a category that earns points. pointRewardType picks the way: 1 whole points per
 * pointRewardRequiredAmount of the paid amount, 2 the same with decimals, 3 per item (the item's
 * own reward points, else its category rule), 4 one point once the paid amount reaches
 * pointRewardRequiredAmount, 5 per item with the amount ratio as fallback, 6 the same in whole
 * points. Items paid by points, zero-money gifts, items whose product may not earn points and
 * (discountNoPoint 1) discounted items earn nothing.
 */
public class CustomerRewardPointCalculator {

    private final DiscountedBasket basket;
    private PointExchangeConfig pointRule;

    public CustomerRewardPointCalculator(DiscountedBasket basket) {
        this.basket = basket;
    }

    public BigDecimal calculate() {
        DiscountContext context = basket.getDiscountContext();
        if (pointRule == null) {
            pointRule = QueryHolder.getQuery().getPointRule(context.getUserId());
        }
        if (pointRule == null || pointRule.getPointRewardEnabled() != 1) {
            return BigDecimal.ZERO;
        }
        if (context.getCustomer() == null || context.getCustomer().getUid() <= 0
                || context.getCustomer().getCustomerCategoryIsPoint() == 0) {
            return BigDecimal.ZERO;
        }
        switch (pointRule.getPointRewardType()) {
            case 1:
                return pointsFromAmount(0);
            case 2:
                return pointsFromAmount(DecimalUtil.POINT_SCALE);
            case 3:
                return sumItemPoints(false);
            case 4:
                return thresholdPoints();
            case 5:
                return sumItemPoints(true);
            case 6:
                return sumItemPoints(true).setScale(0, BigDecimal.ROUND_DOWN);
            default:
                return BigDecimal.ZERO;
        }
    }

    private BigDecimal requiredAmount() {
        BigDecimal amount = pointRule.getPointRewardRequiredAmount();
        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }
        return amount;
    }

    /** Paid amount less the money of the items that earn nothing. */
    private BigDecimal eligibleAmount() {
        BigDecimal amount = basket.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
        for (BasketItem item : basket.getBasketItems2()) {
            if (!isRewardable(item)) {
                amount = amount.subtract(item.getTotalMoneyWithTax(null));
            }
        }
        return amount.max(BigDecimal.ZERO);
    }

    /** 105 at 10 per point gives 10 (scale 0) or 10.50. */
    private BigDecimal pointsFromAmount(int scale) {
        BigDecimal required = requiredAmount();
        if (required == null) {
            return BigDecimal.ZERO;
        }
        return eligibleAmount().divide(required, scale, BigDecimal.ROUND_DOWN);
    }

    private BigDecimal thresholdPoints() {
        BigDecimal required = requiredAmount();
        if (required == null) {
            return BigDecimal.ZERO;
        }
        return eligibleAmount().compareTo(required) >= 0 ? BigDecimal.ONE : BigDecimal.ZERO;
    }

    /**
     * Per item: own reward points (type 1: percent of the taxed money; else points per unit,
     * lowered by the share still paid when the price was discounted), else the category rule
     * (type 1: percent of the taxed money; else fixed points per unit), else, with the amount
     * ratio fallback, money / required amount. Truncated to two places.
     */
    private BigDecimal sumItemPoints(boolean amountFallback) {
        Map<Long, CategoryRule> categoryRules = new HashMap<>();
        List<CategoryRule> rules = QueryHolder.getQuery().getCategoryRules(basket.getDiscountContext().getUserId());
        if (rules != null) {
            for (CategoryRule rule : rules) {
                categoryRules.put(rule.getCategoryUid(), rule);
            }
        }
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : basket.getBasketItems2()) {
            if (!isRewardable(item)) {
                continue;
            }
            BigDecimal rewardPoint = item.getRewardPoint();
            if (rewardPoint != null && rewardPoint.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal type = item.getRewardPointType();
                if (type != null && type.compareTo(BigDecimal.ONE) == 0) {
                    total = total.add(item.getTotalMoneyWithTax(null).multiply(rewardPoint)
                            .divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
                } else if (type == null || type.compareTo(BigDecimal.ZERO) == 0) {
                    total = total.add(item.getQuantity().multiply(paidShare(item, rewardPoint)));
                }
                continue;
            }
            CategoryRule rule = categoryRules.get(item.getCategoryUid());
            if (rule != null) {
                if (rule.getRuleType() == 1 && rule.getSellPricePercent() != null) {
                    total = total.add(item.getTotalMoneyWithTax(null).multiply(rule.getSellPricePercent())
                            .divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
                } else if (rule.getFixedPoint() != null) {
                    total = total.add(item.getQuantity().multiply(rule.getFixedPoint()));
                }
                continue;
            }
            if (amountFallback) {
                BigDecimal required = requiredAmount();
                if (required != null) {
                    total = total.add(item.getTotalMoney(null).divide(required, 2, BigDecimal.ROUND_DOWN));
                }
            }
        }
        return total.setScale(2, BigDecimal.ROUND_DOWN);
    }

    /** 10 points on an item paid 80 of 100 give 8, when its price was discounted. */
    private BigDecimal paidShare(BasketItem item, BigDecimal points) {
        if (!item.hasDiscountType(DiscountType.ITEM_MANUAL_DISCOUNT) && !item.hasDiscountType(DiscountType.PROMOTION_PRODUCT_DISCOUNT)
                && !item.hasDiscountType(DiscountType.CUSTOMER_DISCOUNT) && !item.hasDiscountType(DiscountType.ENTIRE_DISCOUNT)) {
            return points;
        }
        BigDecimal original = item.getTotalOriginalMoney(null);
        if (original.compareTo(BigDecimal.ZERO) == 0) {
            return points;
        }
        return points.multiply(item.getTotalMoney(null).divide(original, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
    }

    private boolean isRewardable(BasketItem item) {
        if (item.getQuantity() == null) {
            return false;
        }
        if (item.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
                && !DiscountSwitch.usePassProductNeedGaingPoint(basket.getDiscountContext().getUserId())) {
            return false;
        }
        if (item.hasDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
            return false;
        }
        if (item.getBarcode() == null || item.getBarcode().length() == 0) {
            if (pointRule.getBarcodeProductPoint() != 1) {
                return false;
            }
        } else if (item.getIsPoint() != null && item.getIsPoint() != 1) {
            return false;
        }
        if (item.getTotalMoneyWithTax(null).compareTo(BigDecimal.ZERO) == 0 && item.hasAnyDiscountModel()) {
            return false;
        }
        if (pointRule.getDiscountNoPoint() == 1) {
            for (DiscountComposite composite : item.getDiscountComposites()) {
                switch (composite.getDiscountType()) {
                    case ITEM_MANUAL_DISCOUNT:
                    case ENTIRE_DISCOUNT:
                    case CUSTOMER_PASS_PRODUCT_DISCOUNT:
                    case CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT:
                    case CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT:
                    case NONE:
                        continue;
                    default:
                        return false;
                }
            }
        }
        return true;
    }
}
