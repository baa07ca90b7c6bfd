/*
 * Creates the needAllocationOrderItem table, which holds order item lines with product, supplier,
 * quantities in ordered and sorted units, shortage and delivery route ordering. Only table
 * creation is offered here, through a lazily built singleton that also fetches the database again
 * on each createTable call.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 订单项表
 *
 */

public class NeedAllocationOrderItemTable {

    private static NeedAllocationOrderItemTable instance;
    private SQLiteDatabase database;

    private NeedAllocationOrderItemTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized NeedAllocationOrderItemTable getInstance() {
        if (instance == null) {
            instance = new NeedAllocationOrderItemTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql;
        // An item is identified by the pair orderSourceKey and orderItemSourceKey, so the same
        // item key may repeat under different order keys but not within one order.
        sql = "CREATE TABLE IF NOT EXISTS needAllocationOrderItem (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "orderSourceType TEXT," +
                "orderSourceKey TEXT," +
                "orderItemSourceKey TEXT," +
                "productUid INTEGER," +
                "supplierUid INTEGER," +
                "quantity decimal(10,5)," +
                "productUnitUid INTEGER," +
                "remark TEXT," +
                "sortingQty decimal(10,5)," +
                "sortingProductUnitUid INTEGER," +
                "productUnitName TEXT," +
                "shortageQuantity decimal(10,5)," +
                "deliveryRouteId INTEGER," +
                "deliveryRouteStoreSortNumber INTEGER," +
                "UNIQUE(orderSourceKey, orderItemSourceKey));";
        database.execSQL(sql);
        return true;
    }
}
