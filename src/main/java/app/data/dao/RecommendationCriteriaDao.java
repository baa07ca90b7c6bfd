/*
 * Gives one shared access object for the recommendationcriteria table, typed as
 * SdkRecommenDationCriteria through EntityTableDao. RecommendCriteriaDao passes the same table
 * name and class to its own parent constructor.
 */
package app.data.dao;

import cn.valririo.www.vo.SdkRecommenDationCriteria;
import java.util.ArrayList;

/**
 * Product recommendation data (recommendationcriteria table).
 */
public class RecommendationCriteriaDao extends EntityTableDao<SdkRecommenDationCriteria> {

    private static RecommendationCriteriaDao instance;

    private RecommendationCriteriaDao() {
        super("recommendationcriteria", SdkRecommenDationCriteria.class);
    }

    public static synchronized RecommendationCriteriaDao getInstance() {
        if (instance == null) {
            instance = new RecommendationCriteriaDao();
        }
        return instance;
    }
}
