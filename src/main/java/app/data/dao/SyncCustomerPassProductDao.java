package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import java.util.ArrayList;

/**
 * Customer pass products (customerPassProduct table); same table as CustomerPassProductDao.
 */
public class SyncCustomerPassProductDao extends EntityTableDao<SyncCustomerPassProduct> {

    private static SyncCustomerPassProductDao instance;

    private SyncCustomerPassProductDao() {
        super("customerPassProduct", SyncCustomerPassProduct.class);
    }

    public static synchronized SyncCustomerPassProductDao getInstance() {
        if (instance == null) {
            instance = new SyncCustomerPassProductDao();
        }
        return instance;
    }

    /** Rewrites the row of this record (by uid); returns the number of rows changed. */
    public int update(SyncCustomerPassProduct entity) {
        return update(entity, "uid=?", new String[]{String.valueOf(uidOf(entity))});
    }
}
