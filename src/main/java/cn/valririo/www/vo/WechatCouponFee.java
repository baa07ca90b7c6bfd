/*
 * Serializable pair of a coupon total as BigDecimal and the local order number it belongs to,
 * filled through the two-argument constructor or the setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class WechatCouponFee implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal couponTotal;
    private String localOrderNo;

    public WechatCouponFee() {
    }

    /**
     * Stores both values as given, with no null or sign check on couponTotal.
     */
    public WechatCouponFee(BigDecimal couponTotal, String localOrderNo) {
        this.couponTotal = couponTotal;
        this.localOrderNo = localOrderNo;
    }

    public BigDecimal getCouponTotal() {
        return couponTotal;
    }

    public void setCouponTotal(BigDecimal couponTotal) {
        this.couponTotal = couponTotal;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }
}
