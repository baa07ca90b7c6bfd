/*
 * Mutable holder for one producttaggroup row: a named group with its own uid, an int type code and
 * a position. Each field has a plain getter/setter.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table producttaggroup.
 */
public class SyncProductTagGroup extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    /**
     * SyncProductTag.groupUid holds a long of the same type, and tags are tied to this group by
     * that value.
     */
    private long uid;
    private String name;
    /**
     * An int code with no range check. An unset instance reads 0.
     */
    private int groupType;
    /**
     * No uniqueness is enforced, so two groups may share a position.
     */
    private int orderIndex;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }
}
