/*
 * Holds one ticket tag group row of a user as a plain bean: every field is read and written only
 * through its getter and setter, with no checks or conversions.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table usertickettaggroup.
 */
public class SyncUserTicketTagGroup extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    /**
     * Boxed, unlike the other numeric fields, so it starts as null and can stay null; getUid then
     * returns null, and unboxing that into a long would throw.
     */
    private Long uid;
    private String name;
    /**
     * Stored as given; no range is enforced on this flag or on groupType.
     */
    private short isRequired;
    private short groupType;
    private int orderIndex;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(short isRequired) {
        this.isRequired = isRequired;
    }

    public short getGroupType() {
        return groupType;
    }

    public void setGroupType(short groupType) {
        this.groupType = groupType;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }
}
