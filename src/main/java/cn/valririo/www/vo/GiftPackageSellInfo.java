/*
 * Describes one gift-package sale as a serializable bean: who sold it, who bought it, when, how it
 * was paid, the total, and its lines as a list of GiftPackageSellInfoItem. The total is stored
 * rather than summed from the lines here, so whoever fills the bean keeps the two in step.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class GiftPackageSellInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long cashierUid;
    private long customerUid;
    private String dateTime;
    /**
     * A boxed Integer, so an unset pay method reads as null, unlike the long uids, which default
     * to 0.
     */
    private Integer payMethodCode;
    private BigDecimal totalAmount;
    private long uid;
    /**
     * getItems and setItems pass the same list reference through, so a caller that changes its
     * list after setItems also changes this sale; the field is null until set.
     */
    private List<GiftPackageSellInfoItem> items;

    public GiftPackageSellInfo() {
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<GiftPackageSellInfoItem> getItems() {
        return items;
    }

    public void setItems(List<GiftPackageSellInfoItem> items) {
        this.items = items;
    }
}
