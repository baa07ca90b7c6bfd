/*
 * Gives one shared access object for the SceneMarketingRewardRule table, built on ColumnsTableDao.
 * The private constructor leaves getInstance as the only way to obtain it.
 */
package app.data.dao;

/**
 * DAO of the SceneMarketingRewardRule table.
 */
public class SceneMarketingRewardRuleDao extends ColumnsTableDao {

    private static SceneMarketingRewardRuleDao instance;

    private SceneMarketingRewardRuleDao() {
        super("SceneMarketingRewardRule", "");
    }

    public static synchronized SceneMarketingRewardRuleDao getInstance() {
        if (instance == null) {
            instance = new SceneMarketingRewardRuleDao();
        }
        return instance;
    }
}
