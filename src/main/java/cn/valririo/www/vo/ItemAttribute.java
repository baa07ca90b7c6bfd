/*
 * One attribute chosen on an order item: group, name and value strings, the uid of the product
 * attribute it came from, and the id of the order item it belongs to.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ItemAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attributeGroup;
    private String attributeName;
    private String attributeValue;
    /**
     * A primitive long, so it reads 0 when unset.
     */
    private long productAttributeUid;
    /**
     * A boxed Integer, so it stays null until set; its type matches the Integer id in Item.
     */
    private Integer productOrderItemId;

    public ItemAttribute() {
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

    public Integer getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(Integer productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }
}
