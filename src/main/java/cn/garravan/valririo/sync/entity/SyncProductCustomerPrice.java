/*
 * Holds one customer-specific price row for a product, keyed by product, customer and category
 * identifiers, with a decimal price and quantity bounds. Values are stored and returned unchanged;
 * no method checks that a quantity meets minQuantity or scales the price by baseQuantity.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table productcustomerprice.
 */
public class SyncProductCustomerPrice extends Entity {

    /**
     * Serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private long uid;
    private int userId;
    private long productUid;
    /**
     * Held as an int, so a customer user id above 2147483647 cannot be set here without narrowing,
     * while customerUid beside it is a long.
     */
    private int customerUserId;
    private long categoryUid;
    private BigDecimal price;
    private long customerUid;
    private int salable;
    /**
     * Example of a check a caller could build: with minQuantity 5, new
     * BigDecimal("3").compareTo(getMinQuantity()) is negative, meaning 3 is below the minimum; a
     * null minQuantity makes that call throw.
     */
    private BigDecimal minQuantity;
    private BigDecimal baseQuantity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public int getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(int customerUserId) {
        this.customerUserId = customerUserId;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public int getSalable() {
        return salable;
    }

    public void setSalable(int salable) {
        this.salable = salable;
    }

    public BigDecimal getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(BigDecimal minQuantity) {
        this.minQuantity = minQuantity;
    }

    public BigDecimal getBaseQuantity() {
        return baseQuantity;
    }

    public void setBaseQuantity(BigDecimal baseQuantity) {
        this.baseQuantity = baseQuantity;
    }
}
