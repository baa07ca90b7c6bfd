/*
 * Gives one shared access object for the SceneMarketingProductSelectionRuleItem table, built on
 * ColumnsTableDao. The private constructor leaves getInstance as the only way to obtain it, and
 * that object is created lazily on the first call.
 */
package app.data.dao;

/**
 * DAO of the SceneMarketingProductSelectionRuleItem table.
 */
public class SceneMarketingProductSelectionRuleItemDao extends ColumnsTableDao {

    private static SceneMarketingProductSelectionRuleItemDao instance;

    private SceneMarketingProductSelectionRuleItemDao() {
        super("SceneMarketingProductSelectionRuleItem", "");
    }

    public static synchronized SceneMarketingProductSelectionRuleItemDao getInstance() {
        if (instance == null) {
            instance = new SceneMarketingProductSelectionRuleItemDao();
        }
        return instance;
    }
}
