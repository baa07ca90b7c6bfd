/*
 * Mutable holder for one producttagext row, which attaches a BigDecimal tax percentage to a tag
 * uid through plain getters and setters.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table producttagext.
 */
public class SyncProductTagExt extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    /**
     * Compared against SyncProductTag.uid, which is also a long, to find the tag this row extends.
     */
    private long productTagUid;
    /**
     * BigDecimal, so a rate such as 6.5 is held exactly. It reads null until set, whereas the int
     * and long fields read 0.
     */
    private BigDecimal taxPercent;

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

    public long getProductTagUid() {
        return productTagUid;
    }

    public void setProductTagUid(long productTagUid) {
        this.productTagUid = productTagUid;
    }

    public BigDecimal getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(BigDecimal taxPercent) {
        this.taxPercent = taxPercent;
    }
}
