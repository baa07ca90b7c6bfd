/*
 * Carries one downloaded second-product discount group as plain fields with getters and setters,
 * with no checks or arithmetic. It refers to two other records by primitive long uids
 * (promotionRuleUid and promotionProductSelectionRuleUid), holds the discount as an exact
 * BigDecimal, and uses an int flag for limitSameProduct.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table promotionsecondproducthalfpricegroup.
 */
public class SyncPromotionSecondProductHalfPriceGroup extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long promotionRuleUid;
    /**
     * BigDecimal keeps the decimal value exact, with no binary rounding. It is the only field here
     * that can be null, which it stays until set; callers that do arithmetic on it must handle
     * that case.
     */
    private BigDecimal secondProductDiscount;
    /**
     * This is a primitive int, so it reads 0 until a value is set; its meaning comes from whoever
     * reads it, since nothing here interprets it.
     */
    private int limitSameProduct;
    private long promotionProductSelectionRuleUid;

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

    public BigDecimal getSecondProductDiscount() {
        return secondProductDiscount;
    }

    public void setSecondProductDiscount(BigDecimal secondProductDiscount) {
        this.secondProductDiscount = secondProductDiscount;
    }

    public int getLimitSameProduct() {
        return limitSameProduct;
    }

    public void setLimitSameProduct(int limitSameProduct) {
        this.limitSameProduct = limitSameProduct;
    }

    public long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }
}
