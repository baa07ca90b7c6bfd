/*
 * Subclass of ProductRedemptionLoader whose one method forwards to the inherited redemption query.
 */
package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.ProductRedemptionLoader;
import cn.garravan.valririo.checkout.discount.request.RedemptionRule;

import java.util.Date;
import java.util.List;

/**
 * 换购规则: read by ProductRedemptionLoader, under the name CheckoutQueryImpl uses.
 */
public class RedemptionRuleDao extends ProductRedemptionLoader {

    /**
     * Tenant, date and coupon uid go to queryProductRedemptions unchanged and in order; its list
     * is returned as is, not copied.
     */
    public List<RedemptionRule> queryRedemptionRules(Integer tenant, Date today, Long couponUid) {
        return queryProductRedemptions(tenant, today, couponUid);
    }
}
