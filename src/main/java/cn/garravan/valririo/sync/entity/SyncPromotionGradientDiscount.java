/*
 * Mutable holder for one promotiongradientdiscount row. It ties a promotion rule uid and a product
 * selection rule uid to two int type codes and an int limit. Unlike most sibling entities, it has
 * no id field, so uid and userId are the only identifying values it carries.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table promotiongradientdiscount.
 */
public class SyncPromotionGradientDiscount extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long promotionRuleUid;
    /**
     * Both type codes are plain ints with no range check, and an unset instance reads 0 for each.
     */
    private int discountType;
    private int preferentialType;
    /**
     * A long reference. An instance that was never set reads 0, the same as one explicitly set to
     * 0.
     */
    private long promotionProductSelectionRuleUid;
    /**
     * Stored as an int. Nothing here restricts it to a flag or a count.
     */
    private int limitSameProduct;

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

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getPreferentialType() {
        return preferentialType;
    }

    public void setPreferentialType(int preferentialType) {
        this.preferentialType = preferentialType;
    }

    public long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public int getLimitSameProduct() {
        return limitSameProduct;
    }

    public void setLimitSameProduct(int limitSameProduct) {
        this.limitSameProduct = limitSameProduct;
    }
}
