/*
 * Holds one pay switch row: a paymethodCode, the showName for it and an enable flag, all stored
 * and returned unchanged by plain accessors. The int fields start at 0 and showName at null until
 * set, and no setter checks ranges or nulls.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table couponPaySwitch.
 */
public class SyncCouponPaySwitch extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private int paymethodCode;
    private String showName;
    /**
     * An int rather than a boolean, so any int can be stored here.
     */
    private int enable;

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

    public int getPaymethodCode() {
        return paymethodCode;
    }

    public void setPaymethodCode(int paymethodCode) {
        this.paymethodCode = paymethodCode;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
