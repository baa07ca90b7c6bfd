/*
 * Holds one downloaded settlement rule as plain fields with getters and setters and no logic. Its
 * owner is stored as forUserId next to an int id and a long uid, and its discount is described by
 * two strings.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table settlementrule.
 */
public class SyncSettlementRule extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private long uid;
    private String discountName;
    /**
     * The discount type is free text, stored unchanged with no check against a fixed set of
     * values.
     */
    private String discountType;
    /**
     * The owner field is named forUserId, not userId, so code that handles these entities alike
     * must use getForUserId here.
     */
    private int forUserId;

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

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public int getForUserId() {
        return forUserId;
    }

    public void setForUserId(int forUserId) {
        this.forUserId = forUserId;
    }
}
