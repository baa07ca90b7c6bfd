/*
 * Provides one shared DAO for the customercategorypointrule table. EntityTableDao derives its
 * schema and row mapping from the fields of SyncCustomerCategoryPointRule.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerCategoryPointRule;
import java.util.ArrayList;

/**
 * DAO of the customercategorypointrule table; rows are read as SyncCustomerCategoryPointRule.
 */
public class CustomerCategoryPointRuleDao extends EntityTableDao<SyncCustomerCategoryPointRule> {

    private static CustomerCategoryPointRuleDao instance;

    private CustomerCategoryPointRuleDao() {
        super("customercategorypointrule", SyncCustomerCategoryPointRule.class);
    }

    /**
     * Synchronized lazy creation: every caller, on any thread, receives the same DAO.
     */
    public static synchronized CustomerCategoryPointRuleDao getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryPointRuleDao();
        }
        return instance;
    }
}
