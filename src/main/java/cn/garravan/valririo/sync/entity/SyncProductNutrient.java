/*
 * Links a product to a nutrient by two long uids and records a decimal quantity for the pair;
 * accessors store and return values untouched.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table productNutrient.
 */
public class SyncProductNutrient extends Entity {

    /**
     * Serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private long uid;
    private int userId;
    private long productUid;
    private long nutrientUid;
    /**
     * BigDecimal keeps exact digits: 0.1 set from the string "0.1" stays 0.1, while new
     * BigDecimal(0.1) built from a double would carry the binary approximation.
     */
    private BigDecimal quantity;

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

    public long getNutrientUid() {
        return nutrientUid;
    }

    public void setNutrientUid(long nutrientUid) {
        this.nutrientUid = nutrientUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
