/*
 * Single shared EntityTableDao mapping subsidyrule rows to SyncSubsidyRule, built on first
 * request.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncSubsidyRule;
import java.util.ArrayList;

/**
 * DAO of the subsidyrule table; rows are read as SyncSubsidyRule.
 */
public class SubsidyRuleDao extends EntityTableDao<SyncSubsidyRule> {

    private static SubsidyRuleDao instance;

    private SubsidyRuleDao() {
        super("subsidyrule", SyncSubsidyRule.class);
    }

    /**
     * Synchronized lazy creation, so racing threads still share one instance.
     */
    public static synchronized SubsidyRuleDao getInstance() {
        if (instance == null) {
            instance = new SubsidyRuleDao();
        }
        return instance;
    }
}
