/*
 * Subclass of PromotionRedemptionDao whose one method forwards to the inherited redemption-rule
 * loader.
 */
package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.PromotionRedemptionDao;
import cn.garravan.valririo.checkout.discount.request.PromotionLimitRule;

import java.util.Date;
import java.util.List;

/**
 * 限量换购规则: read by PromotionRedemptionDao, under the name CheckoutQueryImpl uses.
 */
public class PromotionLimitRuleDao extends PromotionRedemptionDao {

    /**
     * Tenant, date and coupon uid go to loadRedemptionRules unchanged and in order; its list is
     * returned as is, not copied.
     */
    public List<PromotionLimitRule> queryPromotionLimitRules(Integer tenant, Date today, Long couponUid) {
        return loadRedemptionRules(tenant, today, couponUid);
    }
}
