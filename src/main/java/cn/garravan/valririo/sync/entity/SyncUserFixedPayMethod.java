/*
 * Describes one payment method configured for a user: ids, a numeric code and a name, flags for
 * showing it and for recharge use, a surcharge, a sort position, an enable flag and a timestamp
 * kept as text. It carries both an int id and a long uid beside userId, and all three are stored
 * independently.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table userFixedPayMethod.
 */
public class SyncUserFixedPayMethod extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long uid;
    private int code;
    private String name;
    /**
     * showInClient, useForRecharge and enable are ints, not booleans, so any int can be stored and
     * unset values read 0.
     */
    private int showInClient;
    private int useForRecharge;
    /**
     * Exact decimal surcharge, null until set.
     */
    private BigDecimal surcharge;
    /**
     * A plain int position, 0 until set; nothing here sorts these records or removes duplicates.
     */
    private int orderNum;
    private int enable;
    /**
     * Kept as a String, not a Date, so callers must parse it in whatever format arrives.
     */
    private String datetime;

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

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShowInClient() {
        return showInClient;
    }

    public void setShowInClient(int showInClient) {
        this.showInClient = showInClient;
    }

    public int getUseForRecharge() {
        return useForRecharge;
    }

    public void setUseForRecharge(int useForRecharge) {
        this.useForRecharge = useForRecharge;
    }

    public BigDecimal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(BigDecimal surcharge) {
        this.surcharge = surcharge;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
