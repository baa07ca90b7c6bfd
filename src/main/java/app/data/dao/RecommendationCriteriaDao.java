package app.data.dao;

/**
 * DAO of the recommendationcriteria table.
 */
public class RecommendationCriteriaDao extends ColumnsTableDao {

    private static RecommendationCriteriaDao instance;

    private RecommendationCriteriaDao() {
        super("recommendationcriteria", "");
    }

    public static synchronized RecommendationCriteriaDao getInstance() {
        if (instance == null) {
            instance = new RecommendationCriteriaDao();
        }
        return instance;
    }
}
