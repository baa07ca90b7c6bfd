package cn.valririo.www.order;

import java.io.Serializable;

/**
 * Result of the WaitForUserPaying calls (QR-code and unified payment): the pay method the customer
 * finally paid with and the payment platform's order number, when it reports one.
 */
public class PayWaitResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Name of the pay method the customer used. */
    public String paymethod;
    /** Order number on the payment platform; null when the platform sent none. */
    public String externalOrderNo;

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }
}
