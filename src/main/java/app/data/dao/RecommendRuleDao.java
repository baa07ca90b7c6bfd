package app.data.dao;

import cn.valririo.www.vo.SdkRecommenDationRule;
import java.util.ArrayList;

/**
 * Product recommendation data (recommendationrule table) under the name the sale code uses; same table as RecommendationRuleDao.
 */
public class RecommendRuleDao extends EntityTableDao<SdkRecommenDationRule> {

    private static RecommendRuleDao instance;

    private RecommendRuleDao() {
        super("recommendationrule", SdkRecommenDationRule.class);
    }

    public static synchronized RecommendRuleDao getInstance() {
        if (instance == null) {
            instance = new RecommendRuleDao();
        }
        return instance;
    }
}
