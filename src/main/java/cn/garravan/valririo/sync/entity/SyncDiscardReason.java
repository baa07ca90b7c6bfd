/*
 * Holds one discard reason: its detail text and an enable flag, plus userId and uid, all kept in
 * plain fields with accessors that store and return values unchanged.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table discardreason.
 */
public class SyncDiscardReason extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private String detail;
    /**
     * An int flag with no range check; 0 is also its default when unset.
     */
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
