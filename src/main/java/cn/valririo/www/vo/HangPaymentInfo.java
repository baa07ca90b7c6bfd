/*
 * One payment against a hang order: the order uid and a local order number, the amount as a
 * BigDecimal, the pay method as both a name and a code, the pay time as a string, and a user id.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class HangPaymentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long hangOrderUid;
    private String localOrderNo;
    private BigDecimal payAmount;
    /**
     * The name and the code below are stored separately, and nothing here keeps them consistent
     * with each other.
     */
    private String payMethod;
    /**
     * A primitive int, so an unset code reads as 0.
     */
    private int payMethodCode;
    /**
     * Kept as text, with no format enforced.
     */
    private String payTime;
    private int userId;

    public HangPaymentInfo() {
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
