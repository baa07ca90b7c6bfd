/*
 * Wraps one pending order reference, stored and returned unchanged, and null until set.
 */
package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.objects.PendingOrder;

public class DeletePendingOrderRequest {
    private PendingOrder Order;

    public PendingOrder getOrder() {
        return Order;
    }

    public void setOrder(PendingOrder order) {
        Order = order;
    }
}
