/*
 * Mutable holder for one promotionproductredemptiongroup row. It ties a promotion rule uid and a
 * product selection rule uid to a required total amount and a redemption price. Each field has a
 * plain getter/setter, and nothing checks that the price and amount are positive or related.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table promotionproductredemptiongroup.
 */
public class SyncPromotionProductRedemptionGroup extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long uid;
    private long promotionRuleUid;
    /**
     * Both amounts are BigDecimal and read null until set. Compare them with compareTo, not
     * equals: 100.0 and 100.00 compare as equal but are not equals, because their scales differ.
     */
    private BigDecimal requireTotalAmount;
    private BigDecimal redemptionPrice;
    /**
     * A long reference. An unset instance reads 0, the same as one explicitly set to 0.
     */
    private long promotionProductSelectionRuleUid;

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

    public BigDecimal getRequireTotalAmount() {
        return requireTotalAmount;
    }

    public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
        this.requireTotalAmount = requireTotalAmount;
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }
}
