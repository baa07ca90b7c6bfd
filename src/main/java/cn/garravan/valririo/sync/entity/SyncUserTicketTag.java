/*
 * Holds one ticket tag defined for a user: its uid, an optional group uid, a name and an enable
 * flag, stored and read back unchanged.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table usertickettag.
 */
public class SyncUserTicketTag extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * Boxed Long, so a tag can carry null for no group, while uid is a primitive and reads 0 when
     * unset.
     */
    private Long groupUid;
    private String name;
    /**
     * An int flag, 0 when never set.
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

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
