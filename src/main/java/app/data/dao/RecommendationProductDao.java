/*
 * Gives one shared access object for the recommendationproduct table, typed as
 * SdkRecommenDationProduct through EntityTableDao. RecommendProductDao passes the same table name
 * and class to its own parent constructor.
 */
package app.data.dao;

import cn.valririo.www.vo.SdkRecommenDationProduct;
import java.util.ArrayList;

/**
 * Product recommendation data (recommendationproduct table).
 */
public class RecommendationProductDao extends EntityTableDao<SdkRecommenDationProduct> {

    private static RecommendationProductDao instance;

    private RecommendationProductDao() {
        super("recommendationproduct", SdkRecommenDationProduct.class);
    }

    public static synchronized RecommendationProductDao getInstance() {
        if (instance == null) {
            instance = new RecommendationProductDao();
        }
        return instance;
    }
}
