/*
 * Collects the uids, text fields, head counts, a TableStatus and a prepare flag for one table as
 * plain mutable fields. No setter checks a value or relates one field to another, so ChildrenCount
 * may exceed PeopleCount or be negative.
 */
package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.objects.TableStatus;

public class KaiTaiRequest {
    private long CashierUid;
    private long RegionUid;
    private long TableUid;
    private String Guiders;
    private String Remark;
    /**
     * Both counts are ints that default to 0 and accept any value, including negative ones.
     */
    private int ChildrenCount;
    private int PeopleCount;
    /**
     * A uid of its own, separate from the region, table, cashier and customer uids; it defaults to
     * 0.
     */
    private long Uid;
    /**
     * An object reference that is null until set, unlike the primitive fields around it.
     */
    private TableStatus Status;
    private long CustomerUid;
    /**
     * The accessors are named isPrepare and setPrepare, so the JavaBeans property is prepare, not
     * IsPrepare; it defaults to false.
     */
    private boolean IsPrepare;

    public long getRegionUid() {
        return RegionUid;
    }

    public void setRegionUid(long regionUid) {
        RegionUid = regionUid;
    }

    public long getTableUid() {
        return TableUid;
    }

    public void setTableUid(long tableUid) {
        TableUid = tableUid;
    }

    public long getCashierUid() {
        return CashierUid;
    }

    public void setCashierUid(long cashierUid) {
        CashierUid = cashierUid;
    }

    public String getGuiders() {
        return Guiders;
    }

    public void setGuiders(String guiders) {
        Guiders = guiders;
    }

    public int getChildrenCount() {
        return ChildrenCount;
    }

    public void setChildrenCount(int childrenCount) {
        ChildrenCount = childrenCount;
    }

    public int getPeopleCount() {
        return PeopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        PeopleCount = peopleCount;
    }

    public long getUid() {
        return Uid;
    }

    public void setUid(long uid) {
        Uid = uid;
    }

    public TableStatus getStatus() {
        return Status;
    }

    public void setStatus(TableStatus status) {
        Status = status;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public long getCustomerUid() {
        return CustomerUid;
    }

    public void setCustomerUid(long customerUid) {
        CustomerUid = customerUid;
    }

    public boolean isPrepare() {
        return IsPrepare;
    }

    public void setPrepare(boolean prepare) {
        IsPrepare = prepare;
    }
}
