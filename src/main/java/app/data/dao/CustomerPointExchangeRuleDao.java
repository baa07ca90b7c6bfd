/*
 * Provides one shared DAO for CustomerPointExchangeRule. EntityTableDao maps its columns from
 * SyncCustomerPointExchangeRule fields.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import java.util.ArrayList;

/**
 * DAO of the CustomerPointExchangeRule table; rows are read as SyncCustomerPointExchangeRule.
 */
public class CustomerPointExchangeRuleDao extends EntityTableDao<SyncCustomerPointExchangeRule> {

    private static CustomerPointExchangeRuleDao instance;

    private CustomerPointExchangeRuleDao() {
        // SQLite matches table names without regard to case, so this mixed-case name reaches the
        // same table as a lowercase one.
        super("CustomerPointExchangeRule", SyncCustomerPointExchangeRule.class);
    }

    public static synchronized CustomerPointExchangeRuleDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointExchangeRuleDao();
        }
        return instance;
    }
}
