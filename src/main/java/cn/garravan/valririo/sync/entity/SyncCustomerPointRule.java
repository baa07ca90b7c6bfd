/*
 * Holds one customer point rule, with settings for earning points on purchases and for exchanging
 * points into amounts. Getters and setters store and return values unchanged, and no rule is
 * computed here. Unset ints read 0 and unset BigDecimals read null, so every flag starts at 0.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table customerpointrule.
 */
public class SyncCustomerPointRule extends Entity {

    /**
     * Only Java serialization reads this; keeping it at 1 keeps older serialized copies loadable.
     */
    private static final long serialVersionUID = 1L;

    // The table's columns in this order: the point rule readers (checkout.promotion.query.PointRuleDao,
    // db.loyalty.PointRuleDao) read columns 1 (uid) and 3-12 by position, the later ones by name.
    private long uid;
    /**
     * Declared second, so adding, removing or reordering fields from here down shifts the column
     * positions that the position-based readers expect.
     */
    private int userId;
    private int pointRewardEnabled;
    private int pointRewardType;
    /**
     * BigDecimal like the other point and amount fields, and null until set.
     */
    private BigDecimal pointRewardPoint;
    private BigDecimal amountPointExchange;
    private int enable;
    private int pointExchangeType;
    /**
     * pointExchangeAmount and amountToExchange repeat the pair held in
     * SyncCustomerPointExchangeAmount; nothing here keeps the two records in step.
     */
    private BigDecimal pointExchangeAmount;
    private BigDecimal amountToExchange;
    private BigDecimal pointExchangeOneProduct;
    private int barcodeProductPoint;
    private int discountNoPoint;
    private int shortfallExchangeable;
    private int amountExchangeMode;
    /**
     * Stored as given, with no bound.
     */
    private BigDecimal maxPercentage;
    private int vipPriceNotPoint;
    private BigDecimal maxExchangePointOnce;
    /**
     * An int code with no range check; its default is 0.
     */
    private int calculateRule;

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
