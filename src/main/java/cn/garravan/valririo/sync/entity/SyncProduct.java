/*
 * Holds one product row as independent mutable fields exchanged only through getter and setter
 * pairs. Prices and stock are BigDecimal, so stored amounts keep their exact decimal digits and
 * scale; timestamps are plain strings that are never parsed here.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table product (the columns are
 * filled from the reply's members of the same name by the first data sync).
 */
public class SyncProduct extends Entity {

    /**
     * Serialization version id, fixed so stored instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * Category link stored as a raw long; an unset value reads as 0.
     */
    private long categoryUid;
    private String name;
    private String barcode;
    /**
     * With buyPrice 3.50 and sellPrice 5.00, getSellPrice().subtract(getBuyPrice()) yields 1.50;
     * both are null until set, so such arithmetic needs a null check first.
     */
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal stock;
    /**
     * An int flag with no fixed set of values enforced; any int is accepted.
     */
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
