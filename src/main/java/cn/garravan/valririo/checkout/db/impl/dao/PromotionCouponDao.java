/*
 * Subclass of PromotionCouponQuery whose one method forwards to the inherited coupon query.
 */
package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.PromotionCouponQuery;
import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;

import java.util.Date;
import java.util.List;

/**
 * 优惠券定义: read by PromotionCouponQuery, under the name CheckoutQueryImpl uses.
 */
public class PromotionCouponDao extends PromotionCouponQuery {

    /**
     * Tenant, date and coupon uid go to queryCoupons unchanged and in order; its list is returned
     * as is, not copied.
     */
    public List<PromotionCoupon> queryPromotionCoupons(Integer tenant, Date today, Long couponUid) {
        return queryCoupons(tenant, today, couponUid);
    }
}
