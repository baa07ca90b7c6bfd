/*
 * Groups one pending order with its item list and payment list into a Java-serializable unit; the
 * two-argument constructor sets the order and items but leaves Payments null.
 */
package cn.valririo.www.hostclient.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PendingOrderExtend implements Serializable {
    private static final long serialVersionUID = -8651382601331687681L;
    private PendingOrder Order;
    /**
     * Gson writes this list under OrderItems and also reads it from an Items key, so both payload
     * shapes fill the same field.
     */
    @SerializedName(value = "OrderItems", alternate = "Items")
    private List<PendingOrderItem> OrderItems;
    private List<PendingOrderPayment> Payments;

    public PendingOrderExtend() {
    }

    /**
     * Stores the given references directly, so later changes to the passed list show in this
     * object.
     */
    public PendingOrderExtend(PendingOrder pendingOrder, List<PendingOrderItem> pojoPendingOrderItems) {
        this.Order = pendingOrder;
        this.OrderItems = pojoPendingOrderItems;
    }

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
