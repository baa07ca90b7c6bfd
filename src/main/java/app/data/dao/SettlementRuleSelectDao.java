/*
 * Gives one shared access object for the settlementruleselect table, typed as
 * SyncSettlementRuleSelect through EntityTableDao. It adds nothing beyond getInstance, so all
 * reads and writes go through the parent class.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncSettlementRuleSelect;
import java.util.ArrayList;

/**
 * DAO of the settlementruleselect table; rows are read as SyncSettlementRuleSelect.
 */
public class SettlementRuleSelectDao extends EntityTableDao<SyncSettlementRuleSelect> {

    private static SettlementRuleSelectDao instance;

    private SettlementRuleSelectDao() {
        super("settlementruleselect", SyncSettlementRuleSelect.class);
    }

    public static synchronized SettlementRuleSelectDao getInstance() {
        if (instance == null) {
            instance = new SettlementRuleSelectDao();
        }
        return instance;
    }
}
