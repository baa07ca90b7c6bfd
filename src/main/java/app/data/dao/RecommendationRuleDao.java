package app.data.dao;

/**
 * DAO of the recommendationrule table.
 */
public class RecommendationRuleDao extends ColumnsTableDao {

    private static RecommendationRuleDao instance;

    private RecommendationRuleDao() {
        super("recommendationrule", "");
    }

    public static synchronized RecommendationRuleDao getInstance() {
        if (instance == null) {
            instance = new RecommendationRuleDao();
        }
        return instance;
    }
}
