/*
 * Gives one shared access object for the recommendationrule table, typed as SdkRecommenDationRule
 * through EntityTableDao. RecommendRuleDao passes the same table name and class to its own parent
 * constructor.
 */
package app.data.dao;

import cn.valririo.www.vo.SdkRecommenDationRule;
import java.util.ArrayList;

/**
 * Product recommendation data (recommendationrule table).
 */
public class RecommendationRuleDao extends EntityTableDao<SdkRecommenDationRule> {

    private static RecommendationRuleDao instance;

    private RecommendationRuleDao() {
        super("recommendationrule", SdkRecommenDationRule.class);
    }

    public static synchronized RecommendationRuleDao getInstance() {
        if (instance == null) {
            instance = new RecommendationRuleDao();
        }
        return instance;
    }
}
