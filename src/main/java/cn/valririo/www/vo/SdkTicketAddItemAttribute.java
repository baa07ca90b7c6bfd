/*
 * Holds one attribute chosen for an item being added to a ticket: three free strings (group, name,
 * value) and a long product attribute uid. Getters and setters store and return values as given,
 * with no checks or parsing.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketAddItemAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attributeGroup;
    private String attributeName;
    private String attributeValue;
    /**
     * A primitive long, so it reads 0 until set; nothing distinguishes an unset uid from a real 0.
     */
    private long productAttributeUid;

    public SdkTicketAddItemAttribute() {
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

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }
}
