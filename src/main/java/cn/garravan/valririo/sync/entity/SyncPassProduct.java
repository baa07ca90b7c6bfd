/*
 * Holds one pass product row as mutable fields, each set and read back unchanged through its
 * accessor pair; no field depends on another and no method validates input. Several flags and
 * kinds are plain ints, so an unset one reads as 0 rather than as missing, while the decimal price
 * and the text fields read as null until set.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table passproduct.
 */
public class SyncPassProduct extends Entity {

    /**
     * Explicit serialization version id; keep it unchanged unless the stored form must break with
     * older copies.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * Links to other rows by long identifiers; the link is not resolved or checked here, so a
     * dangling value is stored as given.
     */
    private long productUid;
    private long promotionRuleUid;
    private String description;
    private int enable;
    /**
     * BigDecimal keeps scale, so equals treats 5.0 and 5.00 as different while compareTo returns 0
     * for them; compare prices with compareTo.
     */
    private BigDecimal price;
    private int times;
    private int usageLimitType;
    private int timeLimitType;
    /**
     * Limit bounds stay as strings; no code here reads timeLimitType, so choosing between these
     * bounds and durationInDays is left to the caller.
     */
    private String limitBeginDateTime;
    private String limitEndDateTime;
    private int durationInDays;
    private int showInRShop;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(int usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public int getTimeLimitType() {
        return timeLimitType;
    }

    public void setTimeLimitType(int timeLimitType) {
        this.timeLimitType = timeLimitType;
    }

    public String getLimitBeginDateTime() {
        return limitBeginDateTime;
    }

    public void setLimitBeginDateTime(String limitBeginDateTime) {
        this.limitBeginDateTime = limitBeginDateTime;
    }

    public String getLimitEndDateTime() {
        return limitEndDateTime;
    }

    public void setLimitEndDateTime(String limitEndDateTime) {
        this.limitEndDateTime = limitEndDateTime;
    }

    public int getDurationInDays() {
        return durationInDays;
    }

    public void setDurationInDays(int durationInDays) {
        this.durationInDays = durationInDays;
    }

    public int getShowInRShop() {
        return showInRShop;
    }

    public void setShowInRShop(int showInRShop) {
        this.showInRShop = showInRShop;
    }
}
