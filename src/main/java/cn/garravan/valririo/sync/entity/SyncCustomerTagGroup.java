/*
 * Holds one customer tag group, with plain accessors that store and return its name, orderIndex,
 * groupType and isRequired unchanged.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table customerTagGroup.
 */
public class SyncCustomerTagGroup extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long uid;
    private String name;
    /**
     * These three fields are short, so callers holding an int must cast, and an out-of-range cast
     * wraps: (short) 40000 is -25536. Their defaults are 0.
     */
    private short orderIndex;
    private short groupType;
    /**
     * A short rather than a boolean, so any value from -32768 to 32767 can be stored.
     */
    private short isRequired;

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

    public short getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(short orderIndex) {
        this.orderIndex = orderIndex;
    }

    public short getGroupType() {
        return groupType;
    }

    public void setGroupType(short groupType) {
        this.groupType = groupType;
    }

    public short getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(short isRequired) {
        this.isRequired = isRequired;
    }
}
