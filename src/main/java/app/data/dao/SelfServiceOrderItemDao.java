/*
 * Gives one shared access object for the selfServiceOrderItem table, typed as
 * SyncSelfServiceOrderItem. queryList and searchItems pass their arguments to query in the same
 * way, so both give the same result. Deletion is by the item's id.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import java.util.ArrayList;

/**
 * DAO of the selfServiceOrderItem table; rows are read as SyncSelfServiceOrderItem.
 */
public class SelfServiceOrderItemDao extends EntityTableDao<SyncSelfServiceOrderItem> {

    private static SelfServiceOrderItemDao instance;

    private SelfServiceOrderItemDao() {
        super("selfServiceOrderItem", SyncSelfServiceOrderItem.class);
    }

    public static synchronized SelfServiceOrderItemDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderItemDao();
        }
        return instance;
    }

    public ArrayList<SyncSelfServiceOrderItem> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public ArrayList<SyncSelfServiceOrderItem> searchItems(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /** Deletes the row of this item (by id). */
    public int delete(SyncSelfServiceOrderItem item) {
        // item.getId() is called at once, so a null item throws NullPointerException before any
        // delete runs.
        return delete("id=?", new String[]{String.valueOf(item.getId())});
    }

    /**
     * The call picks the delete(SyncSelfServiceOrderItem) overload of this class, the more
     * specific match, so it deletes by id like that method.
     */
    public int deleteItem(SyncSelfServiceOrderItem item) {
        return delete(item);
    }
}
