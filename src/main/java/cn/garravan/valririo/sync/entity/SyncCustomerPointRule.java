package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table customerpointrule.
 */
public class SyncCustomerPointRule extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private int enable;
    private int pointExchangeType;
    private BigDecimal pointExchangeAmount;
    private int discountNoPoint;
    private int shortfallExchangeable;
    private int amountExchangeMode;
    private BigDecimal maxPercentage;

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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getPointExchangeType() {
        return pointExchangeType;
    }

    public void setPointExchangeType(int pointExchangeType) {
        this.pointExchangeType = pointExchangeType;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public int getDiscountNoPoint() {
        return discountNoPoint;
    }

    public void setDiscountNoPoint(int discountNoPoint) {
        this.discountNoPoint = discountNoPoint;
    }

    public int getShortfallExchangeable() {
        return shortfallExchangeable;
    }

    public void setShortfallExchangeable(int shortfallExchangeable) {
        this.shortfallExchangeable = shortfallExchangeable;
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
