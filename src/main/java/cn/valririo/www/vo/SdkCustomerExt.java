/*
 * Carries a customer's credit limit as a serializable value object with one settable BigDecimal
 * field.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerExt implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setCreditLimit is called; no default limit is applied.
     */
    private BigDecimal creditLimit;

    public SdkCustomerExt() {
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }
}
