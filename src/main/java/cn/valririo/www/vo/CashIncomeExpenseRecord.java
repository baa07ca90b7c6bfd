/*
 * Serializable record of a cash amount tied to a cashier uid, an int type, a datetime string, a
 * remark and a style uid. The six-argument constructor fills everything except id, which keeps its
 * default 0 until setId is called; the no-argument constructor leaves every field at its default.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashIncomeExpenseRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Int id, separate from the long uids below; the six-argument constructor never sets it.
     */
    private int id;
    private long cashierUid;
    /**
     * The sign rule in the constructor's comment is not enforced; any BigDecimal, including null,
     * is stored.
     */
    private BigDecimal amount;
    /**
     * The type value and the amount's sign are stored independently; nothing here checks that they
     * agree.
     */
    private int type;
    private String datetime;
    private String remark;
    private long styleUid;

    public CashIncomeExpenseRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getStyleUid() {
        return styleUid;
    }

    public void setStyleUid(long styleUid) {
        this.styleUid = styleUid;
    }
    /**
     * Cash put into (positive amount) or taken out of (negative amount) the till by a cashier,
     * under an income/expense style.
     */
    public CashIncomeExpenseRecord(long cashierUid, BigDecimal amount, int type, String datetime, String remark,
                                   long styleUid) {
        this.cashierUid = cashierUid;
        this.amount = amount;
        this.type = type;
        this.datetime = datetime;
        this.remark = remark;
        this.styleUid = styleUid;
    }

}
