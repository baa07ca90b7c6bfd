/*
 * Describes one discount model by its type and promotion snapshot and decides whether two models
 * may share a discount calculation. getModelKey falls back from an explicit key to the promotion
 * package uid and then to the promotion rule uid. isMatch compares types and, when either side
 * asks for it, promotion rule uids.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;

public class DiscountModel {
    private DiscountModelType discountModelType;

    private String modelKey;
    /**
     * A fresh snapshot by default, so getModelKey and isMatch have a configuration even after the
     * one-argument constructor.
     */
    private PromotionSnapshot promotionRuleConfiguration
            = new PromotionSnapshot();

    // 匹配类型
    // 2 只与同一促销规则的优惠模型匹配
    private int matchType = 1;

    public DiscountModel(DiscountModelType discountModelType) {
        this.discountModelType = discountModelType;
    }

    public DiscountModel(DiscountModelType discountModelType, PromotionSnapshot promotionRuleConfiguration) {
        this.discountModelType = discountModelType;
        this.promotionRuleConfiguration = promotionRuleConfiguration;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    public void setDiscountModelType(DiscountModelType discountModelType) {
        this.discountModelType = discountModelType;
    }

    public PromotionSnapshot getPromotionRuleConfiguration() {
        return promotionRuleConfiguration;
    }

    public void setPromotionRuleConfiguration(PromotionSnapshot promotionRuleConfiguration) {
        this.promotionRuleConfiguration = promotionRuleConfiguration;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    /**
     * An explicit key set with setModelKey wins; otherwise the package uid is used when the
     * snapshot has a package, else the rule uid, returned as text.
     */
    public String getModelKey() {
        if (modelKey != null) {
            return modelKey;
        }

        if (promotionRuleConfiguration.hasPromotionPackage()) {
            return String.valueOf(promotionRuleConfiguration.getPromotionPackage().getUid());
        }

        return String.valueOf(promotionRuleConfiguration.getPromotionRule().getUid());
    }

    // 是否允许一起共享计算优惠
    public boolean isMatch(DiscountModel discountModel) {
        // Models of different types never match; with the same type they match unless either side
        // has matchType 2 and their rule uids differ, so equal types with matchType 1 and 2 and
        // rule uids 7 and 8 give false.
        if (discountModel == null) return false;
        if (this.discountModelType != discountModel.getDiscountModelType()) return false;

        if ((this.matchType == 2) || (discountModel.getMatchType() == 2)) {
            if (promotionRuleConfiguration.getPromotionRule().getUid() != discountModel.getPromotionRuleConfiguration().getPromotionRule().getUid()) {
                return false;
            }
        }

        return true;
    }

}
