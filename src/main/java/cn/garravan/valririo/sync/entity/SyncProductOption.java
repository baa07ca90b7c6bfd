/*
 * Mutable holder for one productoption row, with one private field per column and a getter/setter
 * pair for each. No method validates or converts anything, so a getter returns exactly what its
 * setter stored.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table productoption.
 */
public class SyncProductOption extends Entity {

    /**
     * Pins the serialization version at 1 so that instances serialized with this field layout read
     * back under the same id.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private String eShopDisplayName;
    private int productOrder;
    /**
     * Stored as an int, not a boolean, so any value is accepted. An instance that was never set
     * reads 0.
     */
    private int hideFromEShop;
    private BigDecimal eShopSellPrice;
    private long productUid;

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

    /**
     * The lower-case e after get keeps the JavaBeans property name as eShopDisplayName, matching
     * the field. getEShopDisplayName would be introspected as EShopDisplayName instead.
     */
    public String geteShopDisplayName() {
        return eShopDisplayName;
    }

    public void seteShopDisplayName(String eShopDisplayName) {
        this.eShopDisplayName = eShopDisplayName;
    }

    public int getProductOrder() {
        return productOrder;
    }

    public void setProductOrder(int productOrder) {
        this.productOrder = productOrder;
    }

    public int getHideFromEShop() {
        return hideFromEShop;
    }

    public void setHideFromEShop(int hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public BigDecimal geteShopSellPrice() {
        return eShopSellPrice;
    }

    public void seteShopSellPrice(BigDecimal eShopSellPrice) {
        this.eShopSellPrice = eShopSellPrice;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
