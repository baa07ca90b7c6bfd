/*
 * Holds one downloaded shopping-card basis row as plain fields with getters and setters and no
 * logic. It pairs a shoppingCardRuleUid with a categoryUid, next to the userId and uid, and all of
 * them are primitives that read 0 until set.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table shoppingcardbasis.
 */
public class SyncShoppingCardBasis extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * Both uids are primitive longs, so a missing reference reads 0 rather than null.
     */
    private long shoppingCardRuleUid;
    private long categoryUid;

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

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }
}
