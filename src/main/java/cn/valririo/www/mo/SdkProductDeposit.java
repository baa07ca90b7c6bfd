/*
 * A plain data holder for one product deposit document as first recorded: cashier and customer
 * ids, the deposit time, a document remark, the receipt uid and the list of deposit or take-out
 * items, each an SdkProductDepositItem. It has accessors only and no logic.
 */
package cn.valririo.www.mo;

import java.util.List;

/**
 * @Description 商品暂存实体类，保存原始值
 */
public class SdkProductDeposit {
    private int chargeUserId; // 收银员id
    private long customerUid; // 顾客uid
    private int customerUserId; // 顾客版本id
    private String depositTime; // 寄存时间
    private String remark; // 单据备注
    private List<SdkProductDepositItem> items; // 寄存/取用项
    private int ticketUid; // 小票号
    private long uid;
    /**
     * Held alongside chargeUserId with nothing in this class linking the two; each is set on its
     * own and reads 0 until set.
     */
    private long cashierUid;


    public long getCashierUid() {
        return cashierUid;
    }

    public int getChargeUserId() {
        return chargeUserId;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public int getCustomerUserId() {
        return customerUserId;
    }

    public String getDepositTime() {
        return depositTime;
    }

    /**
     * Returns the stored list itself, so callers that add or remove items change this document's
     * items; it is null until setItems is called.
     */
    public List<SdkProductDepositItem> getItems() {
        return items;
    }

    public String getRemark() {
        return remark;
    }

    public int getTicketUid() {
        return ticketUid;
    }

    public long getUid() {
        return uid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setChargeUserId(int chargeUserId) {
        this.chargeUserId = chargeUserId;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setCustomerUserId(int customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setDepositTime(String depositTime) {
        this.depositTime = depositTime;
    }

    public void setItems(List<SdkProductDepositItem> items) {
        this.items = items;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTicketUid(int ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
