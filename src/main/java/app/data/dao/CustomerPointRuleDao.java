/*
 * Provides one shared DAO for customerpointrule, with columns and row mapping taken from
 * SyncCustomerPointRule fields by EntityTableDao.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerPointRule;
import java.util.ArrayList;

/**
 * DAO of the customerpointrule table; rows are read as SyncCustomerPointRule.
 */
public class CustomerPointRuleDao extends EntityTableDao<SyncCustomerPointRule> {

    private static CustomerPointRuleDao instance;

    private CustomerPointRuleDao() {
        super("customerpointrule", SyncCustomerPointRule.class);
    }

    /**
     * Synchronized lazy creation, so only one instance exists.
     */
    public static synchronized CustomerPointRuleDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointRuleDao();
        }
        return instance;
    }
}
