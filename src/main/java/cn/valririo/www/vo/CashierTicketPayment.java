/*
 * Serializable bean grouping a BigDecimal amount and an int count under one SdkCustomerPayMethod;
 * the three fields are set separately, so nothing ties the count to the amount.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierTicketPayment implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal amount;
    private int count;
    /**
     * Held by reference; serializing this bean needs the SdkCustomerPayMethod, when non-null, to
     * be serializable.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod;

    public CashierTicketPayment() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public SdkCustomerPayMethod getSdkCustomerPayMethod() {
        return sdkCustomerPayMethod;
    }

    public void setSdkCustomerPayMethod(SdkCustomerPayMethod sdkCustomerPayMethod) {
        this.sdkCustomerPayMethod = sdkCustomerPayMethod;
    }
}
