/*
 * Only creates the needAllocationOrder table. A singleton instance holds the database handle, and
 * createTable refreshes it. No rows are read or written here.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class NeedAllocationOrderDao {
    private SQLiteDatabase database;
    private static NeedAllocationOrderDao instance;

    private NeedAllocationOrderDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized NeedAllocationOrderDao getInstance() {
        if (instance == null) {
            instance = new NeedAllocationOrderDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(orderSourceKey) allows one row per source key, and dates are kept as TEXT. Unlike
        // the other tables here, this one has no userId column.
        String sql = "CREATE TABLE IF NOT EXISTS needAllocationOrder (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "orderSourceType TEXT," +
                "orderSourceKey TEXT," +
                "orderNumber TEXT," +
                "createdDatetime TEXT," +
                "customerName TEXT," +
                "customerNumber TEXT," +
                "customerTel TEXT," +
                "remark TEXT," +
                "deliveryRouteId INTEGER," +
                "deliveryRouteStoreSortNumber INTEGER," +
                "UNIQUE(orderSourceKey));";


        database.execSQL(sql);
        return true;
    }
}
