/*
 * Mutable holder for one productsupplierrange row. It links a product uid to a supplier uid and
 * carries a source type code, a last and a current buy price, a default flag, and two text
 * timestamps. Fields are reached only through plain getter/setter pairs, with no validation.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table productsupplierrange.
 */
public class SyncProductSupplierRange extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long productUid;
    private long supplierUid;
    /**
     * An int code with no range check. An unset instance reads 0.
     */
    private int sourceType;
    /**
     * BigDecimal keeps prices exact: 0.10 plus 0.20 gives 0.30, where double gives
     * 0.30000000000000004. Unlike the int and long fields, these prices read null until set.
     */
    private BigDecimal lastBuyPrice;
    private BigDecimal buyPrice;
    /**
     * Stored as an int rather than a boolean. Nothing here stops several rows for one product from
     * all holding a non-zero value.
     */
    private int isDefault;
    /**
     * Both timestamps are unparsed strings, so any format or null is stored as given.
     */
    private String dateTime;
    private String sysUpdateTime;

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

    public long getSupplierUid() {
        return supplierUid;
    }

    public void setSupplierUid(long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public BigDecimal getLastBuyPrice() {
        return lastBuyPrice;
    }

    public void setLastBuyPrice(BigDecimal lastBuyPrice) {
        this.lastBuyPrice = lastBuyPrice;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSysUpdateTime() {
        return sysUpdateTime;
    }

    public void setSysUpdateTime(String sysUpdateTime) {
        this.sysUpdateTime = sysUpdateTime;
    }
}
