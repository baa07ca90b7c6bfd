/*
 * Names one pending order by uid, a list of its item uids and a single DishesStatus to apply to
 * all of them.
 */
package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.objects.DishesStatus;

import java.util.List;

public class ModifyDishesStatusRequest {
    private long PendingOrderUid;
    private List<Long> PendingOrderItemUids;
    /**
     * The field and its type share the name DishesStatus; Java tells them apart by context, so the
     * getter returns the field.
     */
    private DishesStatus DishesStatus;

    public long getPendingOrderUid() {
        return PendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        PendingOrderUid = pendingOrderUid;
    }

    public List<Long> getPendingOrderItemUids() {
        return PendingOrderItemUids;
    }

    public void setPendingOrderItemUids(List<Long> pendingOrderItemUids) {
        PendingOrderItemUids = pendingOrderItemUids;
    }

    public DishesStatus getDishesStatus() {
        return DishesStatus;
    }

    public void setDishesStatus(DishesStatus dishesStatus) {
        DishesStatus = dishesStatus;
    }

}
