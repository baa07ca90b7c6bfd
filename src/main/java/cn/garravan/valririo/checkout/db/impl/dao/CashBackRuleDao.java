/*
 * Hands on PromotionCashBackDao's cash-back rules, copying each result into a new ArrayList, so
 * the list returned is never the delegate's own.
 */
package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.model.CashBackRule;
import cn.garravan.valririo.checkout.promotion.query.PromotionCashBackDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 满返规则: read by PromotionCashBackDao, under the name and type CheckoutQueryImpl uses.
 */
public class CashBackRuleDao {

    /**
     * One delegate per DAO instance, held by composition where the sibling DAOs inherit their
     * loader.
     */
    private final PromotionCashBackDao promotionCashBackDao = new PromotionCashBackDao();

    public List<CashBackRule> queryCashBackRules(Integer tenant, Date today, Long couponUid) {
        return new ArrayList<CashBackRule>(promotionCashBackDao.queryCashBackRules(tenant, today, couponUid));
    }
}
