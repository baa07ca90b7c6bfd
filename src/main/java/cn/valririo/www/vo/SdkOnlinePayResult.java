/*
 * Carries the outcome of an online payment: an int pay status, a coupon fee and the local and
 * external order numbers.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkOnlinePayResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so an unset status reads 0; the class attaches no meaning to any value.
     */
    private int payStatus;
    /**
     * Null until set, so callers adding it to amounts must check for null first.
     */
    private BigDecimal couponFee;
    private String localOrderNo;
    private String externalOrderNo;

    public SdkOnlinePayResult() {
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

}
