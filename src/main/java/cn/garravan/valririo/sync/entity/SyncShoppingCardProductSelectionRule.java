/*
 * Holds one downloaded shopping-card product-selection rule as plain fields with getters and
 * setters and no logic. It has the same shape as SyncPromotionProductSelectionRule plus a
 * shoppingCardRuleUid, which is a primitive that reads 0 until set.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table shoppingcardproductselectionrule.
 */
public class SyncShoppingCardProductSelectionRule extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long shoppingCardRuleUid;
    /**
     * This is an Integer, so null keeps an absent value distinct from 0; unboxing it into an int
     * throws NullPointerException when null.
     */
    private Integer isIncludeAll;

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

    public Integer getIsIncludeAll() {
        return isIncludeAll;
    }

    public void setIsIncludeAll(Integer isIncludeAll) {
        this.isIncludeAll = isIncludeAll;
    }
}
