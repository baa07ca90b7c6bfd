/*
 * Holds one downloaded scene-marketing rule as plain fields with getters and setters, with no
 * evaluation of its schedule. It carries the time window, a cron expression and the excluded times
 * only as strings; enable and marketingType as primitive ints; and isIncludeAll and couponNotAllow
 * as nullable Integers. Any check of whether the rule applies at a given time has to parse those
 * strings.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table scenemarketingrule.
 */
public class SyncSceneMarketingRule extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * This is a primitive int, so a rule whose row lacks it reads 0.
     */
    private int enable;
    /**
     * Start and end are kept as raw strings and never parsed here, so a reversed or malformed
     * range is stored without complaint.
     */
    private String startDateTime;
    private String endDateTime;
    private int marketingType;
    /**
     * The cron text is stored as is and never compiled or checked here, so an invalid expression
     * surfaces only where it is parsed.
     */
    private String cronExpression;
    /**
     * All excluded times sit in one String, and any list inside it is neither split nor parsed
     * here.
     */
    private String excludeDateTime;
    /**
     * Both this and couponNotAllow are Integer, so null means the value is absent; unboxing either
     * into an int throws NullPointerException when null.
     */
    private Integer isIncludeAll;
    private Integer couponNotAllow;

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

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getMarketingType() {
        return marketingType;
    }

    public void setMarketingType(int marketingType) {
        this.marketingType = marketingType;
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

    public Integer getIsIncludeAll() {
        return isIncludeAll;
    }

    public void setIsIncludeAll(Integer isIncludeAll) {
        this.isIncludeAll = isIncludeAll;
    }

    public Integer getCouponNotAllow() {
        return couponNotAllow;
    }

    public void setCouponNotAllow(Integer couponNotAllow) {
        this.couponNotAllow = couponNotAllow;
    }
}
