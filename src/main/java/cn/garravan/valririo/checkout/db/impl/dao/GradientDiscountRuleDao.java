/*
 * Subclass of GradientDiscountLoader whose one method forwards to the inherited gradient-discount
 * query.
 */
package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.GradientDiscountLoader;
import cn.garravan.valririo.checkout.discount.request.GradientDiscountRule;

import java.util.Date;
import java.util.List;

/**
 * 渐进折扣规则: read by GradientDiscountLoader, under the name CheckoutQueryImpl uses.
 */
public class GradientDiscountRuleDao extends GradientDiscountLoader {

    /**
     * Tenant, date and coupon uid go to queryGradientDiscounts unchanged and in order; its list is
     * returned as is, without a copy.
     */
    public List<GradientDiscountRule> queryGradientDiscountRules(Integer tenant, Date today, Long couponUid) {
        return queryGradientDiscounts(tenant, today, couponUid);
    }
}
