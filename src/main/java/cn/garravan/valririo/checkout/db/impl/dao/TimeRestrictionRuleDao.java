package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.SceneMarketingRuleDao;
import cn.garravan.valririo.checkout.discount.request.TimeRestrictionRule;

import java.util.Date;
import java.util.List;

/**
 * 场景营销 (time restriction) rules: read by SceneMarketingRuleDao, under the name CheckoutQueryImpl uses.
 */
public class TimeRestrictionRuleDao extends SceneMarketingRuleDao {

    public List<TimeRestrictionRule> queryTimeRestrictionRules(Date today) {
        return loadMarketingRules(today);
    }
}
