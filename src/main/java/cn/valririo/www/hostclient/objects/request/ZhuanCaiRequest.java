/*
 * Holds two pending orders, a from side and a to side, each with its own item list, so one request
 * describes both orders at once. The four parts are independent references. Nothing checks that
 * the items belong to their order or that the two orders differ.
 */
package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;

import java.util.List;

public class ZhuanCaiRequest {
    private PendingOrder FromOrder;
    /**
     * Stored as given, so the caller's list stays shared with this object.
     */
    private List<PendingOrderItem> FromOrderItems;
    private PendingOrder ToOrder;
    private List<PendingOrderItem> ToOrderItems;

    public PendingOrder getFromOrder() {
        return FromOrder;
    }

    public void setFromOrder(PendingOrder fromOrder) {
        FromOrder = fromOrder;
    }

    public List<PendingOrderItem> getFromOrderItems() {
        return FromOrderItems;
    }

    public void setFromOrderItems(List<PendingOrderItem> fromOrderItems) {
        FromOrderItems = fromOrderItems;
    }

    public PendingOrder getToOrder() {
        return ToOrder;
    }

    public void setToOrder(PendingOrder toOrder) {
        ToOrder = toOrder;
    }

    public List<PendingOrderItem> getToOrderItems() {
        return ToOrderItems;
    }

    public void setToOrderItems(List<PendingOrderItem> toOrderItems) {
        ToOrderItems = toOrderItems;
    }

}
