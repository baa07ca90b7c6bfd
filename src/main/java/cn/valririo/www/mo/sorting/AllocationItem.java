/*
 * Serializable line of an allocation. It holds the allocated product unit, the allocated quantity
 * and shortage quantity, a creation time, a remark, and the source type and keys that link it to
 * an order and order line. All fields are boxed or object types, so each one is null until set.
 */
package cn.valririo.www.mo.sorting;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 分拣任务中单项子项
 */
public class AllocationItem implements Serializable {
    private Long allocationProductUnitUid;
    /**
     * Quantities are BigDecimal, so compare them with compareTo: equals also checks scale, which
     * makes 1.0 and 1.00 unequal.
     */
    private BigDecimal allocationQuantity;
    private Date createdDateTime;
    /**
     * Together with orderSourceKey and orderSourceType, this key mirrors the fields of the same
     * names on NeedAllocationOrderItem.
     */
    private String orderItemSourceKey;
    private String orderSourceKey;
    private String orderSourceType;
    private String remark;
    /**
     * Kept apart from allocationQuantity, so one line can record both the amount allocated and the
     * amount missing.
     */
    private BigDecimal shortageQuantity;

    public Long getAllocationProductUnitUid() {
        return allocationProductUnitUid;
    }

    public BigDecimal getAllocationQuantity() {
        return allocationQuantity;
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    public String getOrderItemSourceKey() {
        return orderItemSourceKey;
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

    public BigDecimal getShortageQuantity() {
        return shortageQuantity;
    }

    public void setAllocationProductUnitUid(Long allocationProductUnitUid) {
        this.allocationProductUnitUid = allocationProductUnitUid;
    }

    public void setAllocationQuantity(BigDecimal allocationQuantity) {
        this.allocationQuantity = allocationQuantity;
    }

    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setOrderItemSourceKey(String orderItemSourceKey) {
        this.orderItemSourceKey = orderItemSourceKey;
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

    public void setShortageQuantity(BigDecimal shortageQuantity) {
        this.shortageQuantity = shortageQuantity;
    }
}
