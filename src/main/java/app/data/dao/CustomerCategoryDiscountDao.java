/*
 * Provides one shared DAO for customerCategoryDiscount. EntityTableDao maps its columns and rows
 * from SyncCustomerCategoryDiscount fields.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerCategoryDiscount;
import java.util.ArrayList;

/**
 * DAO of the customerCategoryDiscount table; rows are read as SyncCustomerCategoryDiscount.
 */
public class CustomerCategoryDiscountDao extends EntityTableDao<SyncCustomerCategoryDiscount> {

    private static CustomerCategoryDiscountDao instance;

    private CustomerCategoryDiscountDao() {
        super("customerCategoryDiscount", SyncCustomerCategoryDiscount.class);
    }

    /**
     * The first call builds the instance; synchronization keeps concurrent first calls from making
     * two.
     */
    public static synchronized CustomerCategoryDiscountDao getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryDiscountDao();
        }
        return instance;
    }
}
