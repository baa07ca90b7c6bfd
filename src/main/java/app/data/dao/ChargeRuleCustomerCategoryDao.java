/*
 * Provides one shared DAO for the chargerulecustomercategory table, whose columns EntityTableDao
 * builds from the fields of SyncChargeRuleCustomerCategory; callers reach it only through
 * getInstance.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncChargeRuleCustomerCategory;
import java.util.ArrayList;

/**
 * DAO of the chargerulecustomercategory table; rows are read as SyncChargeRuleCustomerCategory.
 */
public class ChargeRuleCustomerCategoryDao extends EntityTableDao<SyncChargeRuleCustomerCategory> {

    private static ChargeRuleCustomerCategoryDao instance;

    private ChargeRuleCustomerCategoryDao() {
        super("chargerulecustomercategory", SyncChargeRuleCustomerCategory.class);
    }

    /**
     * The method is synchronized, so two threads arriving first at once still share one instance.
     */
    public static synchronized ChargeRuleCustomerCategoryDao getInstance() {
        if (instance == null) {
            instance = new ChargeRuleCustomerCategoryDao();
        }
        return instance;
    }
}
