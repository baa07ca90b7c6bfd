/*
 * One attribute attached to an item of a hang order, stored as a serializable bean with three
 * linking uids: the order, the item within it, and a package. The attribute itself is described by
 * group, name and value strings, plus its own uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class HangOrderItemAttributeRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attributeGroup;
    private String attributeName;
    /**
     * Primitive long uids default to 0 when never set, and a reader cannot tell that apart from a
     * real uid of 0.
     */
    private long attributeUid;
    private String attributeValue;
    private long hangOrderItemUid;
    private long hangOrderUid;
    private long packageUid;
    /**
     * Kept as a string, so any ordering by it is text order, in which "10" comes before "9".
     */
    private String sortValue;

    public HangOrderItemAttributeRecord() {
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

    public long getAttributeUid() {
        return attributeUid;
    }

    public void setAttributeUid(long attributeUid) {
        this.attributeUid = attributeUid;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }
}
