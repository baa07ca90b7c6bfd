/*
 * Holds one downloaded open-table rule as plain fields with getters and setters and no logic. It
 * carries an int id plus the userId and uid pair, three int codes (openTableType, ruleType and
 * enable), and two timestamps kept as strings.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table restaurantopentablerule.
 */
public class SyncRestaurantOpenTableRule extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long uid;
    private int openTableType;
    private int ruleType;
    /**
     * This is an int rather than a boolean, so any number the download carries is kept; nothing
     * here limits it to two values.
     */
    private int enable;
    /**
     * Timestamps are kept as raw strings and never parsed here, so any ordering or comparison on
     * them is textual unless the reader parses them.
     */
    private String createdDateTime;
    /**
     * The capitalisation differs from createdDateTime: the accessors are getCreatedDateTime but
     * getUpdatedDatetime. Anything that matches properties by name must use each spelling exactly.
     */
    private String updatedDatetime;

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

    public int getOpenTableType() {
        return openTableType;
    }

    public void setOpenTableType(int openTableType) {
        this.openTableType = openTableType;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
