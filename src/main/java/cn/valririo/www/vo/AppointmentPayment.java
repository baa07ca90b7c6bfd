/*
 * Serializable bean pairing a BigDecimal amount with an int pay method code and its display name;
 * code and name are set independently, so nothing here keeps them consistent.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AppointmentPayment implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal amount;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int payMethod;
    private String payMethodName;

    public AppointmentPayment() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }
}
