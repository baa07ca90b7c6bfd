/*
 * Mutable holder for the outcome of combining discounts: two running totals, the coupon deduction
 * actually used, and two lists of matched items and coupons. It has no logic of its own. Callers
 * fill it through setters and read it back. The getters hand out the held objects themselves, so
 * adding to a returned list changes this result.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CombineResult {
    /**营销折后减价之后的总价*/
    private BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice = BigDecimal.ZERO;
    /**
     * Starts at zero rather than null, so callers can add to it before any setter runs.
     */
    private BigDecimal totalMoney = BigDecimal.ZERO;

    /**实际使用的券抵扣的钱*/
    private BigDecimal usedCouponDiscountMoney;
    /**
     * Both lists start empty, not null, while usedCouponDiscountMoney stays null until it is set.
     */
    private List<ExpectedMatchingRuleItem> expectedItems = new ArrayList<>();
    private List<PromotionCoupon> promotionCoupons = new ArrayList<>();

    public BigDecimal getTotalAmountAfterDiscountAppliedWithAdditionalPrice() {
        return totalAmountAfterDiscountAppliedWithAdditionalPrice;
    }

    public void setTotalAmountAfterDiscountAppliedWithAdditionalPrice(BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice) {
        this.totalAmountAfterDiscountAppliedWithAdditionalPrice = totalAmountAfterDiscountAppliedWithAdditionalPrice;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public BigDecimal getUsedCouponDiscountMoney() {
        return usedCouponDiscountMoney;
    }

    public void setUsedCouponDiscountMoney(BigDecimal usedCouponDiscountMoney) {
        this.usedCouponDiscountMoney = usedCouponDiscountMoney;
    }

    public List<ExpectedMatchingRuleItem> getExpectedItems() {
        return expectedItems;
    }

    public void setExpectedItems(List<ExpectedMatchingRuleItem> expectedItems) {
        this.expectedItems = expectedItems;
    }

    public List<PromotionCoupon> getPromotionCoupons() {
        return promotionCoupons;
    }

    public void setPromotionCoupons(List<PromotionCoupon> promotionCoupons) {
        this.promotionCoupons = promotionCoupons;
    }
}
