package app.data.dao;

/**
 * DAO of the recommendationproduct table.
 */
public class RecommendationProductDao extends ColumnsTableDao {

    private static RecommendationProductDao instance;

    private RecommendationProductDao() {
        super("recommendationproduct", "");
    }

    public static synchronized RecommendationProductDao getInstance() {
        if (instance == null) {
            instance = new RecommendationProductDao();
        }
        return instance;
    }
}
