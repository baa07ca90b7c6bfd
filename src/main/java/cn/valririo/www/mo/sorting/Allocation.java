/*
 * Mutable holder for one allocation: its uid, two mode codes, source type, remark, cashier uid,
 * creation time and the list of AllocationItem lines. Unlike its items, it is not Serializable,
 * and no setter validates its input.
 */
package cn.valririo.www.mo.sorting;

import java.util.Date;
import java.util.List;

public class Allocation {
    /**
     * Primitive longs default to 0 when never set, so an unset uid or cashierUid looks the same as
     * a real 0.
     */
    private long uid;
    /**
     * allocationMode and saveMode are raw int codes whose values are not checked here.
     */
    private int allocationMode;
    private int saveMode;
    private String orderSourceType;
    private String remark;
    private long cashierUid;
    private Date createdDateTime;
    /**
     * The list is stored and returned by reference, so changes made through the caller's list show
     * up here too.
     */
    private List<AllocationItem> allocationItems;

    public List<AllocationItem> getAllocationItems() {
        return allocationItems;
    }

    public int getAllocationMode() {
        return allocationMode;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public Date getCreatedDateTime() {
        return createdDateTime;
    }

    public String getOrderSourceType() {
        return orderSourceType;
    }

    public String getRemark() {
        return remark;
    }

    public int getSaveMode() {
        return saveMode;
    }

    public long getUid() {
        return uid;
    }


    public void setAllocationItems(List<AllocationItem> allocationItems) {
        this.allocationItems = allocationItems;
    }

    public void setAllocationMode(int allocationMode) {
        this.allocationMode = allocationMode;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setOrderSourceType(String orderSourceType) {
        this.orderSourceType = orderSourceType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSaveMode(int saveMode) {
        this.saveMode = saveMode;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
