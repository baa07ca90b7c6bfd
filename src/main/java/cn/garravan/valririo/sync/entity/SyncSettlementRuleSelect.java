/*
 * Holds one downloaded settlement-rule selection as plain fields with getters and setters and no
 * logic. It has an int priority, the discount name and type as strings, and a promotionRuleUid
 * together with a promotionRuleName.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table settlementruleselect.
 */
public class SyncSettlementRuleSelect extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * Priority is a bare int with no range check, and nothing here sorts selections by it.
     */
    private int priority;
    /**
     * The discount name and type are copied in as strings, not taken from a SyncSettlementRule, so
     * they stay as they were when downloaded.
     */
    private String discountName;
    private String discountType;
    private long promotionRuleUid;
    /**
     * The promotion rule's name is stored here next to its uid, so it reflects the download rather
     * than any later rename.
     */
    private String promotionRuleName;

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

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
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

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public String getPromotionRuleName() {
        return promotionRuleName;
    }

    public void setPromotionRuleName(String promotionRuleName) {
        this.promotionRuleName = promotionRuleName;
    }
}
