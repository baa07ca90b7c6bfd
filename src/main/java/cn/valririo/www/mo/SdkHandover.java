/*
 * Models one cashier handover record: a login or logout action with cashier uid, job number,
 * password, start and end times, revolving amount, commit status and attached CashierData.
 * Identity rests on id alone, since equals and hashCode both read only that field. Records can
 * therefore key hash sets and maps by id, even when their other fields differ.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkHandover {
    /**
     * Status and action each use the values 0 and 1. Because int fields default to 0, a new object
     * reads as STATUS_UNCOMMITTED and ACTION_LOGIN until set.
     */
    public static final int STATUS_UNCOMMITTED = 0;
    public static final int STATUS_COMMITTED = 1;
    public static final transient int ACTION_LOGIN = 0;
    public static final transient int ACTION_LOGOUT = 1;
    private long id;
    private long cashierUid;
    private int action; //0:login, 1:logout
    private String jobNumber;
    private String password;
    private String startDatetime;
    private String endDatetime;
    private BigDecimal revolvingAmount;
    private int status; //0:not committed, 1: committed
    private CashierData cashierData;

    @Override
    public boolean equals(Object o) {
        // Compares exact classes, so a subclass instance never equals an SdkHandover even with the
        // same id. Two objects whose id is still the default 0 compare equal.
        if (o == null || o.getClass() != SdkHandover.class)
            return false;

        return id == ((SdkHandover) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same as
        // Long.hashCode. For id 5 the result is 5, and equal ids always give equal hashes, as
        // equals requires.
        return (int) (id ^ (id >>> 32));
    }

    public int getAction() {
        return action;
    }

    public CashierData getCashierData() {
        return cashierData;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public long getId() {
        return id;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public String getPassword() {
        return password;
    }

    public BigDecimal getRevolvingAmount() {
        return revolvingAmount;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public int getStatus() {
        return status;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCashierData(CashierData cashierData) {
        this.cashierData = cashierData;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRevolvingAmount(BigDecimal revolvingAmount) {
        this.revolvingAmount = revolvingAmount;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
