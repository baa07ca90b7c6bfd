package app.data.dao;

import cn.valririo.www.database.PendingOrderItemDao;
import cn.valririo.www.hostclient.objects.PendingOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of the pending (hung / table) orders, pendingOrderItem table, under the name the order
 * managers use; storage is cn.valririo.www.database.PendingOrderItemDao.
 */
public class OrderProductDao extends PendingOrderItemDao {

    private static OrderProductDao instance;

    protected OrderProductDao() {
        super();
    }

    public static synchronized OrderProductDao getInstance() {
        if (instance == null) {
            instance = new OrderProductDao();
        }
        return instance;
    }

    public ArrayList<PendingOrderItem> queryList(String selection, String[] selectionArgs) {
        return queryItems(selection, selectionArgs);
    }

    public PendingOrderItem getByUid(long uid) {
        return queryItemByUid(uid);
    }

    /** Saves (inserts or updates by uid) every item. */
    public void saveBatch(List<PendingOrderItem> items) {
        saveItems(items);
    }

    public void insertAll(List<PendingOrderItem> items) {
        saveItems(items);
    }

    public void insert(PendingOrderItem item) {
        insertItem(item);
    }

    public void deleteWhere(String selection, String[] selectionArgs) {
        deleteItems(selection, selectionArgs);
    }

    public void clearAll() {
        deleteAllData();
    }
}
