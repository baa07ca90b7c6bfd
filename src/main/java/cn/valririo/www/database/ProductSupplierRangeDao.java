/*
 * Creates the productsupplierrange table through a shared lazily built instance. Each row links a
 * productUid to a supplierUid for one sourceType, together with buying prices and a default flag.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductSupplierRangeDao {
    private static ProductSupplierRangeDao instance;
    private SQLiteDatabase database;

    private ProductSupplierRangeDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductSupplierRangeDao getInstance() {
        if (instance == null) {
            instance = new ProductSupplierRangeDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        // The handle is re-read first. The UNIQUE constraint permits one row per productUid,
        // supplierUid and sourceType combination, and IF NOT EXISTS leaves an existing table
        // untouched.
        this.database.execSQL("CREATE TABLE IF NOT EXISTS productsupplierrange (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,productUid INTEGER,supplierUid INTEGER,sourceType INTEGER,lastBuyPrice decimal(15,8),buyPrice decimal(15,8),isDefault INTEGER,dateTime TEXT,sysUpdateTime TEXT,UNIQUE(productUid,supplierUid,sourceType));");
        return true;
    }
}
