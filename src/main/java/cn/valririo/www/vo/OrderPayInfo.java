/*
 * One payment applied to an order: the amount, the coupon fee and the balance left after paying as
 * BigDecimal, the pay method as a code and a name, and the uids of a prepay card and a shopping
 * card.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderPayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given; nothing here derives it from payAmount.
     */
    private BigDecimal afterPayBalance;
    private BigDecimal couponFee;
    private BigDecimal payAmount;
    private int payMethodCode;
    private String payMethodName;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long prePayCardUid;
    /**
     * An int, so it can hold values only up to 2147483647, unlike the long prePayCardUid above.
     */
    private int shoppingCardUid;

    public OrderPayInfo() {
    }

    public BigDecimal getAfterPayBalance() {
        return afterPayBalance;
    }

    public void setAfterPayBalance(BigDecimal afterPayBalance) {
        this.afterPayBalance = afterPayBalance;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    public long getPrePayCardUid() {
        return prePayCardUid;
    }

    public void setPrePayCardUid(long prePayCardUid) {
        this.prePayCardUid = prePayCardUid;
    }

    public int getShoppingCardUid() {
        return shoppingCardUid;
    }

    public void setShoppingCardUid(int shoppingCardUid) {
        this.shoppingCardUid = shoppingCardUid;
    }
}
