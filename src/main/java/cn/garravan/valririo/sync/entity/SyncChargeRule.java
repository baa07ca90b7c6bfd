/*
 * Holds one charge rule row as plain fields with getter and setter pairs and no logic between
 * them: each setter stores its argument as given and each getter returns it. A new instance starts
 * with every number at 0 and expiredDate at null.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table chargerule.
 */
public class SyncChargeRule extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private int enable;
    private long customerCategoryUid;
    /**
     * Kept as the raw string; nothing here parses it or checks its date format.
     */
    private String expiredDate;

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

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }
}
