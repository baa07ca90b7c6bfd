/*
 * Creates the productquickadd table, which pairs a barcode and product uid with a category name, a
 * category uid and an area name.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductQuickAddDb {

    private static ProductQuickAddDb instance;
    private SQLiteDatabase database;

    private ProductQuickAddDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized ProductQuickAddDb getInstance() {
        if (instance == null) {
            instance = new ProductQuickAddDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS productquickadd (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("categoryName TEXT,");
        sb.append("categoryUid INTEGER,");
        sb.append("barcode TEXT,");
        sb.append("uid INTEGER,");
        // There is no unique key, so the same barcode or uid can be stored more than once, and
        // only id tells the rows apart.
        sb.append("areaName TEXT);");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }
}
