/*
 * Carries a set of clothing attributes for the product whose uid is in productUid: material,
 * original place, a standard, a tag price and the sTC value. It is a plain serializable holder
 * with getters and setters and no logic of its own.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductAttributeForClothing implements Serializable {
    /**
     * A fixed serialization version keeps older serialized forms readable when fields are added or
     * removed; fields missing from the stream get their defaults.
     */
    private static final long serialVersionUID = 1L;

    private String material;
    private String originalPlace;
    private String performStandard;
    /**
     * A primitive, so a record that was never given a product uid reads back as 0, not null.
     */
    private long productUid;
    private String sTC;
    /**
     * Null until set; BigDecimal keeps the scale it was given, so 10 and 10.00 are stored as
     * distinct values.
     */
    private BigDecimal tagPrice;
    private int userId;

    public SdkProductAttributeForClothing() {
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getOriginalPlace() {
        return originalPlace;
    }

    public void setOriginalPlace(String originalPlace) {
        this.originalPlace = originalPlace;
    }

    public String getPerformStandard() {
        return performStandard;
    }

    public void setPerformStandard(String performStandard) {
        this.performStandard = performStandard;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getSTC() {
        return sTC;
    }

    public void setSTC(String sTC) {
        this.sTC = sTC;
    }

    public BigDecimal getTagPrice() {
        return tagPrice;
    }

    public void setTagPrice(BigDecimal tagPrice) {
        this.tagPrice = tagPrice;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
