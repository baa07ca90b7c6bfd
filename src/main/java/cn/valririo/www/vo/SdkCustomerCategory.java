/*
 * Holds one customer category as a serializable value: its uid, name, discount, isPoint,
 * payUpgrade and purchase amount, read and written only through plain getters and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set by the three-argument constructor or by setDiscount; the other two
     * constructors leave it null.
     */
    private BigDecimal discount;
    private Integer isPoint;
    private String name;
    /**
     * A primitive, so it reads 0 when never set, while the boxed isPoint reads null.
     */
    private int payUpgrade;
    private BigDecimal purchaseAmount;
    private long uid;

    public SdkCustomerCategory() {
    }

    /**
     * Sets only the uid; every other field keeps its default of null or 0.
     */
    public SdkCustomerCategory(long uid) {
        this.uid = uid;
    }

    public SdkCustomerCategory(long uid, String name, BigDecimal discount) {
        this.uid = uid;
        this.name = name;
        this.discount = discount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPayUpgrade() {
        return payUpgrade;
    }

    public void setPayUpgrade(int payUpgrade) {
        this.payUpgrade = payUpgrade;
    }

    public BigDecimal getPurchaseAmount() {
        return purchaseAmount;
    }

    public void setPurchaseAmount(BigDecimal purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
