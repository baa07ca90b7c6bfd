/*
 * Holds one group row behind plain accessor pairs; unlike most sync records here it carries no
 * userId or int id, only the long uid as identifier.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table productColorSizeGroup.
 */
public class SyncProductColorSizeGroup extends Entity {

    /**
     * Serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;

    private long uid;
    private int type;
    private String groupName;
    private String pinyin;
    /**
     * If groups are ordered by this, equal values leave ties unresolved, and an unset value reads
     * 0.
     */
    private int orderNumber;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
