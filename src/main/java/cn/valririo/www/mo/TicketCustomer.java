/*
 * Pairs an order number with an SdkCustomer so the two can be passed or serialized as one value.
 * The two-argument constructor takes the customer first and the order number second. The
 * no-argument constructor leaves both fields null until the setters fill them.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomer;
import java.io.Serializable;

public class TicketCustomer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderNo;
    private SdkCustomer sdkCustomer;

    public TicketCustomer() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }
    /** The customer of a ticket or web order, kept under the order's number (orderNo). */
    public TicketCustomer(SdkCustomer sdkCustomer, String orderNo) {
        // Nothing is checked here, so either argument may be null and is stored as given.
        this.sdkCustomer = sdkCustomer;
        this.orderNo = orderNo;
    }

}
