/*
 * Subclass of PromotionComboQuery whose one method forwards to the inherited combo query.
 */
package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.PromotionComboQuery;
import cn.garravan.valririo.checkout.discount.request.ComboPromotion;

import java.util.Date;
import java.util.List;

/**
 * 组合促销: read by PromotionComboQuery, under the name CheckoutQueryImpl uses.
 */
public class ComboPromotionDao extends PromotionComboQuery {

    /**
     * Tenant, date and coupon uid go to queryCombos unchanged and in order; its list is returned
     * as is, not copied.
     */
    public List<ComboPromotion> queryComboPromotions(Integer tenant, Date today, Long couponUid) {
        return queryCombos(tenant, today, couponUid);
    }
}
