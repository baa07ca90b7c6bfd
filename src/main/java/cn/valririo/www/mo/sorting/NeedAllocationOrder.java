/*
 * Serializable order waiting to be sorted. It carries header fields, customer details, a delivery
 * route position and its list of NeedAllocationOrderItem lines. Equality and hashing use only
 * orderSourceType and orderSourceKey, so in a set or map two instances from the same source count
 * as one entry even if their items or numbers differ. isItemAllSorted walks the items and reports
 * whether every line has been sorted or marked short.
 */
package cn.valririo.www.mo.sorting;

import java.io.Serializable;
import java.util.List;

/**
 * 需要分拣单
 */
public class NeedAllocationOrder implements Serializable{
    private String orderNumber;
    private String createdDatetime;
    private String remark;
    /**
     * Must be set before isItemAllSorted is called, because that method iterates this list
     * directly.
     */
    private List<NeedAllocationOrderItem> items;

    private String orderSourceType;
    private String customerTel;
    private String customerName;
    private String customerNumber;
    private String orderSourceKey;

    /**
     * Boxed Integers, so the route id and the sort position may be null when the order has no
     * route.
     */
    private Integer deliveryRouteId;
    private Integer deliveryRouteStoreSortNumber;

    /**
     * Builds an empty order in which every field is null until a setter fills it.
     */
    public NeedAllocationOrder() {
    }

    /**
     * 重写类比较函数，由我们自己来指定过滤条件
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o != null && NeedAllocationOrder.class == o.getClass()){
            NeedAllocationOrder other = (NeedAllocationOrder) o;
            // Identity rests only on orderSourceType plus orderSourceKey; order number, items and
            // customer fields are ignored. A null field on either object is equal only to null.
            if(orderSourceType == null ? other.orderSourceType != null : !orderSourceType.equals(other.orderSourceType)) return false;
            return orderSourceKey == null ? other.orderSourceKey == null : orderSourceKey.equals(other.orderSourceKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, counting null as 0, so equal orders
        // always hash alike. For example, if both fields are null the result is 31 * 0 + 0 = 0.
        int result = orderSourceType == null ? 0 : orderSourceType.hashCode();
        return 31 * result + (orderSourceKey == null ? 0 : orderSourceKey.hashCode());
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public Integer getDeliveryRouteId() {
        return deliveryRouteId;
    }

    public Integer getDeliveryRouteStoreSortNumber() {
        return deliveryRouteStoreSortNumber;
    }

    public List<NeedAllocationOrderItem> getItems() {
        return items;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public String getOrderSourceType() {
        return orderSourceType;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns true only when each item has a positive sorting quantity or a positive shortage. The
     * first item with neither ends the scan with false, and an empty list gives true.
     */
    public boolean isItemAllSorted() {
        for(NeedAllocationOrderItem item : items) {
            // For example, an item with sortingQty 0 and a null shortage fails both checks, so the
            // method returns false.
            if(item.isSorted() || item.isShortage()) {
                continue;
            }
            return false;
        }
        return true;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public void setDeliveryRouteId(Integer deliveryRouteId) {
        this.deliveryRouteId = deliveryRouteId;
    }

    public void setDeliveryRouteStoreSortNumber(Integer deliveryRouteStoreSortNumber) {
        this.deliveryRouteStoreSortNumber = deliveryRouteStoreSortNumber;
    }

    public void setItems(List<NeedAllocationOrderItem> items) {
        this.items = items;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public void setOrderSourceType(String orderSourceType) {
        this.orderSourceType = orderSourceType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
