/*
 * Subclass of ProductDiscountLoader whose one method forwards to the inherited product-discount
 * query.
 */
package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.ProductDiscountLoader;
import cn.garravan.valririo.checkout.discount.request.ProductDiscountRule;

import java.util.Date;
import java.util.List;

/**
 * 商品折扣促销规则: read by ProductDiscountLoader, under the name CheckoutQueryImpl uses.
 */
public class ProductDiscountRuleDao extends ProductDiscountLoader {

    /**
     * Tenant, date and coupon uid go to queryProductDiscounts unchanged and in order; its list is
     * returned as is, without a copy.
     */
    public List<ProductDiscountRule> queryProductDiscountRules(Integer tenant, Date today, Long couponUid) {
        return queryProductDiscounts(tenant, today, couponUid);
    }
}
