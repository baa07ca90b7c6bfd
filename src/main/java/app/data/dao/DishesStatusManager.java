package app.data.dao;

import cn.valririo.www.database.PendingOrderItemDao;

/**
 * Items of the pending (table) orders with their dishes status (pendingOrderItem table) under the name the table-status code uses; storage is PendingOrderItemDao.
 */
public class DishesStatusManager extends PendingOrderItemDao {

    private static DishesStatusManager instance;

    protected DishesStatusManager() {
        super();
    }

    public static synchronized DishesStatusManager getInstance() {
        if (instance == null) {
            instance = new DishesStatusManager();
        }
        return instance;
    }

    public void deleteWhere(String selection, String[] selectionArgs) {
        deleteItems(selection, selectionArgs);
    }
}
