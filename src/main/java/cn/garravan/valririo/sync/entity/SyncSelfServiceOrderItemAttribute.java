/*
 * Holds one downloaded attribute of a self-service order item as plain fields with getters and
 * setters and no logic. The id and the productOrderItemId and productAttributeUid references are
 * primitive longs, so each reads 0 until set. The group, name and value are kept as separate
 * strings.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table selfserviceorderitemattribute.
 */
public class SyncSelfServiceOrderItemAttribute extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * The id here is a long, while several sibling entities use an int id, so code moving ids
     * between them must not narrow it to int.
     */
    private long id;
    /**
     * This is a primitive long, so an attribute whose item reference is missing reads 0, not null.
     */
    private long productOrderItemId;
    private long productAttributeUid;
    /**
     * Group, name and value are kept as three separate strings, stored unchanged with no check.
     */
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}
