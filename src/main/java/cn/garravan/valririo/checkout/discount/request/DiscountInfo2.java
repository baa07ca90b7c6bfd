/*
 * Describes one discount found for a promotion rule: its name, type text, rule name, priority and
 * rule uid. The typed discount model is derived from the type text on first request and then
 * cached.
 */
package cn.garravan.valririo.checkout.discount.request;

import cn.garravan.valririo.checkout.util.DiscountModelTypeParser;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

public class DiscountInfo2 {
    private long uid;
    private String discountName;
    private String discountType;
    private String promotionRuleName;
    private Integer priority;
    private long promotionRuleUid;
    private DiscountModelType discountModelType;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setPromotionRuleName(String promotionRuleName) {
        this.promotionRuleName = promotionRuleName;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    /**
     * Parses discountType with DiscountModelTypeParser on the first call and keeps the result.
     * Later calls return the cached value, so a later setDiscountType does not change it. If the
     * parser returns null, parsing runs again on each call.
     */
    public DiscountModelType getDiscountModelType() {
        if (this.discountModelType != null) {
            return this.discountModelType;
        }
        this.discountModelType = DiscountModelTypeParser.parse(discountType);
        return this.discountModelType;
    }
}
