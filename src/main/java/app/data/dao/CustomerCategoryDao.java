/*
 * Provides one shared DAO of the customercategory table. Its columns are the fields of
 * SyncCustomercategory, the form the data sync fills it in.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomercategory;
import java.util.ArrayList;

/**
 * Customer categories (customercategory table, rows as filled by the data sync).
 */
public class CustomerCategoryDao extends EntityTableDao<SyncCustomercategory> {

    private static CustomerCategoryDao instance;

    private CustomerCategoryDao() {
        super("customercategory", SyncCustomercategory.class);
    }

    /**
     * Lazily built and synchronized, giving every caller the same instance.
     */
    public static synchronized CustomerCategoryDao getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryDao();
        }
        return instance;
    }
}
