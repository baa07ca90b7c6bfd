package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.SettlementRuleDao;
import cn.garravan.valririo.checkout.discount.request.DiscountInfo2;

import java.util.List;

/**
 * 结算优惠设置: read by SettlementRuleDao, under the name CheckoutQueryImpl uses.
 */
public class DiscountInfoDao extends SettlementRuleDao {

    public List<DiscountInfo2> queryDiscountInfos() {
        return loadSettlementRules();
    }
}
