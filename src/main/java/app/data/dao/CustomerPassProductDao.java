package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import java.util.ArrayList;

/**
 * Customer pass products (customerPassProduct table, rows as filled by the data sync).
 */
public class CustomerPassProductDao extends EntityTableDao<SyncCustomerPassProduct> {

    private static CustomerPassProductDao instance;

    private CustomerPassProductDao() {
        super("customerPassProduct", SyncCustomerPassProduct.class);
    }

    public static synchronized CustomerPassProductDao getInstance() {
        if (instance == null) {
            instance = new CustomerPassProductDao();
        }
        return instance;
    }

    public ArrayList<SyncCustomerPassProduct> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public SyncCustomerPassProduct findByUid(long uid) {
        return queryByUid(uid);
    }

    /** Inserts the record, replacing the row with the same uid. */
    public long addOrUpdateService(SyncCustomerPassProduct entity) {
        return insert(entity);
    }

    /** Rewrites the row of this record (by uid); returns the number of rows changed. */
    public int update(SyncCustomerPassProduct entity) {
        return update(entity, "uid=?", new String[]{String.valueOf(uidOf(entity))});
    }
}
