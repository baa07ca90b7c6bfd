package app.data.dao;

import cn.valririo.www.vo.SdkRecommenDationProduct;
import java.util.ArrayList;

/**
 * Product recommendation data (recommendationproduct table) under the name the sale code uses; same table as RecommendationProductDao.
 */
public class RecommendProductDao extends EntityTableDao<SdkRecommenDationProduct> {

    private static RecommendProductDao instance;

    private RecommendProductDao() {
        super("recommendationproduct", SdkRecommenDationProduct.class);
    }

    public static synchronized RecommendProductDao getInstance() {
        if (instance == null) {
            instance = new RecommendProductDao();
        }
        return instance;
    }
}
