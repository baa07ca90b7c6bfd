/*
 * Carries one pending order with its item list and payment list as a single request. Each setter
 * stores the given reference as it is, so the lists stay shared with the caller and may be null.
 */
package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;

import java.util.List;

public class AddPendingOrderRequest {
    /**
     * The fields are capitalized, while the accessors expose the properties order, orderItems and
     * payments.
     */
    private PendingOrder Order;
    private List<PendingOrderItem> OrderItems;
    private List<PendingOrderPayment> Payments;

    public PendingOrder getOrder() {
        return Order;
    }

    public void setOrder(PendingOrder order) {
        Order = order;
    }

    public List<PendingOrderItem> getOrderItems() {
        return OrderItems;
    }

    public void setOrderItems(List<PendingOrderItem> orderItems) {
        OrderItems = orderItems;
    }

    public List<PendingOrderPayment> getPayments() {
        return Payments;
    }

    public void setPayments(List<PendingOrderPayment> payments) {
        Payments = payments;
    }
}
