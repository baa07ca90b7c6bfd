/*
 * Gives one shared access object for the SceneMarketingRule table, typed as SyncSceneMarketingRule
 * through EntityTableDao. It has no methods of its own beyond getInstance, so every query and
 * write goes through the parent class.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncSceneMarketingRule;
import java.util.ArrayList;

/**
 * DAO of the SceneMarketingRule table; rows are read as SyncSceneMarketingRule.
 */
public class SceneMarketingRuleDao extends EntityTableDao<SyncSceneMarketingRule> {

    private static SceneMarketingRuleDao instance;

    private SceneMarketingRuleDao() {
        super("SceneMarketingRule", SyncSceneMarketingRule.class);
    }

    public static synchronized SceneMarketingRuleDao getInstance() {
        if (instance == null) {
            instance = new SceneMarketingRuleDao();
        }
        return instance;
    }
}
