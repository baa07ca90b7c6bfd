/*
 * Pairs one PendingOrder with its list of PendingOrderItem entries so both travel together as a
 * single Serializable object.
 */
package cn.valririo.www.mo;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import java.io.Serializable;
import java.util.List;

public class SelfHangOrderContentV2 implements Serializable {
    private static final long serialVersionUID = 1L;

    private PendingOrder order;
    private List<PendingOrderItem> pendingOrderItems;

    public SelfHangOrderContentV2() {
    }

    public PendingOrder getOrder() {
        return order;
    }

    public void setOrder(PendingOrder order) {
        this.order = order;
    }

    public List<PendingOrderItem> getPendingOrderItems() {
        return pendingOrderItems;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through this object.
     */
    public void setPendingOrderItems(List<PendingOrderItem> pendingOrderItems) {
        this.pendingOrderItems = pendingOrderItems;
    }
}
