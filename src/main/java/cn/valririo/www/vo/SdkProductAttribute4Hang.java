/*
 * Holds a flattened copy of a product tag for a hung order: uid, group, name and price text.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductAttribute4Hang implements Serializable {
    private static final long serialVersionUID = 1L;

    private String group;
    private long id;
    private String name;
    /**
     * Text rather than BigDecimal, so it holds whatever string the source attribute's value had.
     */
    private String price;

    public SdkProductAttribute4Hang() {
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    /** A product tag as a hung order carries it: uid, group, name and added price. */
    public SdkProductAttribute4Hang(SdkProductAttribute attribute) {
        // A null attribute throws NullPointerException here; packageUid, isDefault, discountPrice
        // and mappings are not carried over, and price takes attributeValue rather than
        // discountPrice.
        this.id = attribute.getUid();
        this.group = attribute.getAttributeGroup();
        this.name = attribute.getAttributeName();
        this.price = attribute.getAttributeValue();
    }

}
