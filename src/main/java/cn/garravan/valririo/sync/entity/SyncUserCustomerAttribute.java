/*
 * Holds one customer attribute defined for a user: a key, a value and a required flag, with the
 * owning userId. Values are passed through unchanged.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table usercustomerattribute.
 */
public class SyncUserCustomerAttribute extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private String attributeKey;
    private String attributeValue;
    /**
     * An int flag rather than a boolean; it reads 0 when never set.
     */
    private int isRequire;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public int getIsRequire() {
        return isRequire;
    }

    public void setIsRequire(int isRequire) {
        this.isRequire = isRequire;
    }
}
