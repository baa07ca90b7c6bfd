/*
 * Subclass of HalfPriceRuleDao whose one method forwards to the inherited half-price loader.
 */
package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.HalfPriceRuleDao;
import cn.garravan.valririo.checkout.discount.request.SecondProductRule;

import java.util.Date;
import java.util.List;

/**
 * 第二件半价规则: read by HalfPriceRuleDao, under the name CheckoutQueryImpl uses.
 */
public class SecondProductRuleDao extends HalfPriceRuleDao {

    /**
     * Tenant, date and coupon uid go to loadHalfPriceRules unchanged and in order; its list is
     * returned as is, not copied.
     */
    public List<SecondProductRule> querySecondProductRules(Integer tenant, Date today, Long couponUid) {
        return loadHalfPriceRules(tenant, today, couponUid);
    }
}
