/*
 * Serializable pair of an int pay method code and a BigDecimal amount, filled either through
 * setters or in one step by the two-argument constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierInputAmount implements Serializable {
    private static final long serialVersionUID = 1L;

    private int payMethodCode;
    /**
     * Stored as given; null is accepted, and no scale or sign is applied.
     */
    private BigDecimal amount;

    public CashierInputAmount() {
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    /** An amount the cashier counted for one pay method at handover. */
    public CashierInputAmount(int payMethodCode, BigDecimal amount) {
        this.payMethodCode = payMethodCode;
        this.amount = amount;
    }

}
