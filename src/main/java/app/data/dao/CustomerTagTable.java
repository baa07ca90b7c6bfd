/*
 * Gives a second shared DAO over the customertag table. It uses the same entity as CustomerTagDao,
 * so both create and read an identical schema.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import java.util.ArrayList;

/**
 * Customer tags (customertag table); same table as CustomerTagDao.
 */
public class CustomerTagTable extends EntityTableDao<SyncCustomerTag> {

    private static CustomerTagTable instance;

    private CustomerTagTable() {
        super("customertag", SyncCustomerTag.class);
    }

    public static synchronized CustomerTagTable getInstance() {
        if (instance == null) {
            instance = new CustomerTagTable();
        }
        return instance;
    }

    /**
     * Passes the selection through to the inherited query, so rows come back unordered.
     */
    public ArrayList<SyncCustomerTag> queryTags(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
