/*
 * Holds one VIP user row as a plain bean with getters and setters and no logic; the start and end
 * times stay text and are never parsed or checked for format or order.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table vipuser.
 */
public class SyncVipUser extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    /**
     * Primitive, unlike the boxed uid of the ticket tag group, so an unset value reads as 0, not
     * null.
     */
    private long uid;
    private int vipTypeNumber;
    private String startDatetime;
    private String endDatetime;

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

    public int getVipTypeNumber() {
        return vipTypeNumber;
    }

    public void setVipTypeNumber(int vipTypeNumber) {
        this.vipTypeNumber = vipTypeNumber;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }
}
