/*
 * Holds one customer's pass product purchase: the customer and pass product uids, remaining and
 * bought times, price, pay method and three Timestamps. The accessors store and return values with
 * no checks, so nothing ties availableTimes to buyAvailableTimes or requires validStartTime to
 * come before expireDate.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Record the data sync downloads from the cloud API and stores in table customerpassproduct.
 */
public class SyncCustomerPassProduct extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    /**
     * A boxed Long, unlike the other uids here. It is null until set, and unboxing a null, as in
     * long u = getUid(), throws NullPointerException.
     */
    private Long uid;
    private long customerUid;
    private long passProductUid;
    /**
     * A plain int with no floor, so negative values are accepted as given.
     */
    private int availableTimes;
    private int buyAvailableTimes;
    private BigDecimal buyPrice;
    /**
     * java.sql.Timestamp is mutable and the setters store the caller's object itself, so changing
     * that object later also changes this record.
     */
    private Timestamp validStartTime;
    private Timestamp expireDate;
    /**
     * Free text; nothing here maps it to a pay method code.
     */
    private String payMethod;
    private Timestamp buyDate;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getPassProductUid() {
        return passProductUid;
    }

    public void setPassProductUid(long passProductUid) {
        this.passProductUid = passProductUid;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(int availableTimes) {
        this.availableTimes = availableTimes;
    }

    public int getBuyAvailableTimes() {
        return buyAvailableTimes;
    }

    public void setBuyAvailableTimes(int buyAvailableTimes) {
        this.buyAvailableTimes = buyAvailableTimes;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Timestamp getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(Timestamp validStartTime) {
        this.validStartTime = validStartTime;
    }

    public Timestamp getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Timestamp expireDate) {
        this.expireDate = expireDate;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Timestamp getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(Timestamp buyDate) {
        this.buyDate = buyDate;
    }
}
