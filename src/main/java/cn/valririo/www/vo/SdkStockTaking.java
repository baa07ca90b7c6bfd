/*
 * Holds a cashier uid, an operate-type code, a remark and a list of SdkStockTakingItem lines as
 * mutable bean state with no logic of its own; callers fill it through setters after the
 * no-argument constructor and read it back through getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkStockTaking implements Serializable {
    private static final long serialVersionUID = 1L;

    private long cashierUid;
    private int operateType;
    private String remark;
    /**
     * Null until setSdkStockTakingItems is called, not empty; the setter keeps the caller's list
     * itself, so later changes to that list show through this object.
     */
    private List<SdkStockTakingItem> sdkStockTakingItems;

    public SdkStockTaking() {
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<SdkStockTakingItem> getSdkStockTakingItems() {
        return sdkStockTakingItems;
    }

    public void setSdkStockTakingItems(List<SdkStockTakingItem> sdkStockTakingItems) {
        this.sdkStockTakingItems = sdkStockTakingItems;
    }
}
