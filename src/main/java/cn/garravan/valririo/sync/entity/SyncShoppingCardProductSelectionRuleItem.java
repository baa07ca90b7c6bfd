/*
 * Holds one downloaded shopping-card selection item as plain fields with getters and setters and
 * no logic. It names an entity by the entityType text plus the entityKey number, with an
 * includeType and a productSelectionRuleUid. It has the same shape as
 * SyncPromotionProductSelectionRuleItem but has no group field.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table shoppingcardproductselectionruleitem.
 */
public class SyncShoppingCardProductSelectionRuleItem extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long productSelectionRuleUid;
    /**
     * This text is stored as received with no check against allowed kinds, and it is meant to be
     * read together with entityKey.
     */
    private String entityType;
    private long entityKey;
    /**
     * This is a primitive int, so an item whose row lacks it reads 0.
     */
    private int includeType;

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

    public long getProductSelectionRuleUid() {
        return productSelectionRuleUid;
    }

    public void setProductSelectionRuleUid(long productSelectionRuleUid) {
        this.productSelectionRuleUid = productSelectionRuleUid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public int getIncludeType() {
        return includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }
}
