/*
 * Serializable record of a customer's upgrade to a customer category. It holds the cashier,
 * customer and category uids, a datetime string, the crediting guider, a pay method code and the
 * amount paid. It only stores values; no method here checks or derives any of them.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerUpgrade implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The uid fields are primitive longs, so any uid that is never set reads as 0.
     */
    private long cashierUid;
    private long customerCategoryUid;
    private long customerUid;
    /**
     * Kept as text; the format is whatever the caller supplies.
     */
    private String datetime;
    /** The sale guider credited with the upgrade. */
    private SdkSaleGuider guider;
    /**
     * Boxed, so it stays null when no pay method is set, unlike the primitive uids.
     */
    private Integer payMethodCode;
    private long uid;
    /**
     * Null until set; callers must check before doing arithmetic on it.
     */
    private BigDecimal upgradePayAmount;

    public CustomerUpgrade() {
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public SdkSaleGuider getGuider() {
        return guider;
    }

    public void setGuider(SdkSaleGuider guider) {
        this.guider = guider;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getUpgradePayAmount() {
        return upgradePayAmount;
    }

    public void setUpgradePayAmount(BigDecimal upgradePayAmount) {
        this.upgradePayAmount = upgradePayAmount;
    }
}
