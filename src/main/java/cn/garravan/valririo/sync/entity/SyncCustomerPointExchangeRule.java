/*
 * Holds one point exchange rule: the gift given (giftType, giftUid), its cost in points and
 * amount, quantity limits, a schedule as cronExpression and excludeDateTime, a startDate to
 * endDate window and an enable flag. Every accessor only stores or returns its field, and the rule
 * is never evaluated here. Limits such as exchangedQuantity against maxQuantity are never
 * compared, and the date and cron strings are never parsed.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table customerpointexchangerule.
 */
public class SyncCustomerPointExchangeRule extends Entity {

    /**
     * Only Java serialization reads this. Keeping it at 1 while adding fields lets older
     * serialized copies still load, with the new fields at their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private String name;
    private int giftType;
    private long giftUid;
    private int giftUserId;
    private BigDecimal giftQuantity;
    /**
     * The cost values are BigDecimal and null until set, so callers must check for null before
     * comparing them with a customer's points.
     */
    private BigDecimal pointToExchange;
    private BigDecimal amountToExchange;
    /**
     * exchangedQuantity can be set above maxQuantity, because no accessor compares the two.
     */
    private int maxQuantity;
    private int exchangedQuantity;
    private int exchangePersonLimit;
    /**
     * Raw cron text. Nothing here checks its syntax, so a bad expression only shows up wherever it
     * gets parsed.
     */
    private String cronExpression;
    private String excludeDateTime;
    /**
     * startDate and endDate are strings, so any ordering between them depends on their format,
     * which is not fixed here.
     */
    private String startDate;
    private String endDate;
    private int enable;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public long getGiftUid() {
        return giftUid;
    }

    public void setGiftUid(long giftUid) {
        this.giftUid = giftUid;
    }

    public BigDecimal getPointToExchange() {
        return pointToExchange;
    }

    public void setPointToExchange(BigDecimal pointToExchange) {
        this.pointToExchange = pointToExchange;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getExchangedQuantity() {
        return exchangedQuantity;
    }

    public void setExchangedQuantity(int exchangedQuantity) {
        this.exchangedQuantity = exchangedQuantity;
    }

    public int getExchangePersonLimit() {
        return exchangePersonLimit;
    }

    public void setExchangePersonLimit(int exchangePersonLimit) {
        this.exchangePersonLimit = exchangePersonLimit;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
