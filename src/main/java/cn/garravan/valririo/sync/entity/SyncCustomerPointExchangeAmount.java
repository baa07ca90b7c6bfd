/*
 * Holds one row of point-to-amount exchange settings: pointExchangeAmount, amountToExchange, an
 * int amountExchangeMode and a maxPercentage cap. Getters and setters only move values. The
 * exchange itself is not computed here, and no ratio, mode or percentage range is checked.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table CustomerPointExchangeAmount.
 */
public class SyncCustomerPointExchangeAmount extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long uid;
    /**
     * Null until set, like amountToExchange and maxPercentage, so a caller must check for null
     * before doing arithmetic.
     */
    private BigDecimal pointExchangeAmount;
    private BigDecimal amountToExchange;
    private int amountExchangeMode;
    /**
     * No bound is enforced, so values outside any percentage range are stored as given.
     */
    private BigDecimal maxPercentage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

    public int getAmountExchangeMode() {
        return amountExchangeMode;
    }

    public void setAmountExchangeMode(int amountExchangeMode) {
        this.amountExchangeMode = amountExchangeMode;
    }

    public BigDecimal getMaxPercentage() {
        return maxPercentage;
    }

    public void setMaxPercentage(BigDecimal maxPercentage) {
        this.maxPercentage = maxPercentage;
    }
}
