/*
 * Provides one shared DAO for CustomerPointExchangeRuleItem, reading and writing rows through the
 * fields of SyncCustomerPointExchangeRuleItem.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRuleItem;
import java.util.ArrayList;

/**
 * DAO of the CustomerPointExchangeRuleItem table; rows are read as SyncCustomerPointExchangeRuleItem.
 */
public class CustomerPointExchangeRuleItemDao extends EntityTableDao<SyncCustomerPointExchangeRuleItem> {

    private static CustomerPointExchangeRuleItemDao instance;

    private CustomerPointExchangeRuleItemDao() {
        // SQLite matches table names without regard to case, so queries using another casing still
        // reach this table.
        super("CustomerPointExchangeRuleItem", SyncCustomerPointExchangeRuleItem.class);
    }

    public static synchronized CustomerPointExchangeRuleItemDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointExchangeRuleItemDao();
        }
        return instance;
    }
}
