package app.data.dao;

import cn.valririo.www.vo.SdkRecommenDationCriteria;
import java.util.ArrayList;

/**
 * Product recommendation data (recommendationcriteria table) under the name the sale code uses; same table as RecommendationCriteriaDao.
 */
public class RecommendCriteriaDao extends EntityTableDao<SdkRecommenDationCriteria> {

    private static RecommendCriteriaDao instance;

    private RecommendCriteriaDao() {
        super("recommendationcriteria", SdkRecommenDationCriteria.class);
    }

    public static synchronized RecommendCriteriaDao getInstance() {
        if (instance == null) {
            instance = new RecommendCriteriaDao();
        }
        return instance;
    }
}
