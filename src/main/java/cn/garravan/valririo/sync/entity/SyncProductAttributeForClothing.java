/*
 * Keeps clothing attributes for one product as text and decimal fields, tied to the product only
 * through productUid. Each setter stores its argument unchanged and no value is checked, so an
 * empty or null string is kept as is.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table productattributeforclothing.
 */
public class SyncProductAttributeForClothing extends Entity {

    /**
     * Serialization version id, fixed so stored instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long productUid;
    private String material;
    /**
     * The field name is all capitals, so its accessors are getSTC and setSTC; bean tools that
     * derive property names through java.beans.Introspector keep such a name as STC, because its
     * first two letters are upper case.
     */
    private String STC;
    private String performStandard;
    private BigDecimal tagPrice;
    private String originalPlace;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getSTC() {
        return STC;
    }

    public void setSTC(String STC) {
        this.STC = STC;
    }

    public String getPerformStandard() {
        return performStandard;
    }

    public void setPerformStandard(String performStandard) {
        this.performStandard = performStandard;
    }

    public BigDecimal getTagPrice() {
        return tagPrice;
    }

    public void setTagPrice(BigDecimal tagPrice) {
        this.tagPrice = tagPrice;
    }

    public String getOriginalPlace() {
        return originalPlace;
    }

    public void setOriginalPlace(String originalPlace) {
        this.originalPlace = originalPlace;
    }
}
