/*
 * Pairs a Coupon with the two totals computed for it, so results for different coupons can be held
 * side by side.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

public class CouponResult {
    private Coupon coupon;
    /**
     * Both totals default to zero, so a result built from the coupon alone still reads as a
     * number.
     */
    private BigDecimal totalMoney = BigDecimal.ZERO;
    private BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice = BigDecimal.ZERO;

    /**
     * Leaves both totals at their default of zero.
     */
    public CouponResult(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * Stores the totals exactly as passed, so a null argument replaces the zero default with null.
     */
    public CouponResult(Coupon coupon, BigDecimal totalMoney, BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice) {
        this.coupon = coupon;
        this.totalMoney = totalMoney;
        this.totalAmountAfterDiscountAppliedWithAdditionalPrice = totalAmountAfterDiscountAppliedWithAdditionalPrice;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public BigDecimal getTotalAmountAfterDiscountAppliedWithAdditionalPrice() {
        return totalAmountAfterDiscountAppliedWithAdditionalPrice;
    }

    public void setTotalAmountAfterDiscountAppliedWithAdditionalPrice(BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice) {
        this.totalAmountAfterDiscountAppliedWithAdditionalPrice = totalAmountAfterDiscountAppliedWithAdditionalPrice;
    }
}
