/*
 * Describes one change to a hang order: the items to add, the uids of items to cancel, who made
 * the change and when, a remark, and an int type code.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class OperateDtoRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Typed as List<Object>, so any element type is accepted and readers must cast each entry.
     */
    private List<Object> addItems;
    /**
     * A Set, so a uid listed twice is held once; it is stored and returned as the same reference
     * that was passed in, and it is null until set.
     */
    private Set<Long> cancelItemUidSet;
    private long hangOrderUid;
    private String operateRemark;
    /**
     * A primitive int that is 0 until set; its values are not defined here.
     */
    private int type;
    private long updateCashierUid;
    /**
     * Kept as text, with no format enforced.
     */
    private String updateDateTime;

    public OperateDtoRecord() {
    }

    public List<Object> getAddItems() {
        return addItems;
    }

    public void setAddItems(List<Object> addItems) {
        this.addItems = addItems;
    }

    public Set<Long> getCancelItemUidSet() {
        return cancelItemUidSet;
    }

    public void setCancelItemUidSet(Set<Long> cancelItemUidSet) {
        this.cancelItemUidSet = cancelItemUidSet;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public String getOperateRemark() {
        return operateRemark;
    }

    public void setOperateRemark(String operateRemark) {
        this.operateRemark = operateRemark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateCashierUid() {
        return updateCashierUid;
    }

    public void setUpdateCashierUid(long updateCashierUid) {
        this.updateCashierUid = updateCashierUid;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
