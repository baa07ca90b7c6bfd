/*
 * Provides one shared DAO of customertag, mapped through SyncCustomerTag. CustomerTagTable opens
 * the same table with the same entity.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import java.util.ArrayList;

/**
 * DAO of the customertag table; rows are read as SyncCustomerTag.
 */
public class CustomerTagDao extends EntityTableDao<SyncCustomerTag> {

    private static CustomerTagDao instance;

    private CustomerTagDao() {
        super("customertag", SyncCustomerTag.class);
    }

    /**
     * Lazily built; synchronized against racing first calls.
     */
    public static synchronized CustomerTagDao getInstance() {
        if (instance == null) {
            instance = new CustomerTagDao();
        }
        return instance;
    }
}
