/*
 * Subclass of PromotionGiftQuery whose one method forwards to the inherited gift query.
 */
package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.PromotionGiftQuery;
import cn.garravan.valririo.checkout.discount.request.GiftPromotionRule;

import java.util.Date;
import java.util.List;

/**
 * 买赠促销规则: read by PromotionGiftQuery, under the name CheckoutQueryImpl uses.
 */
public class GiftPromotionRuleDao extends PromotionGiftQuery {

    /**
     * Tenant, date and coupon uid go to queryGifts unchanged and in order; its list is returned as
     * is, not copied.
     */
    public List<GiftPromotionRule> queryGiftPromotionRules(Integer tenant, Date today, Long couponUid) {
        return queryGifts(tenant, today, couponUid);
    }
}
