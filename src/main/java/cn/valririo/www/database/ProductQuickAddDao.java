/*
 * Lazily creates one shared data-access object that builds productquickadd, a table of entries,
 * each with a category name and uid, a barcode, a uid and an area name.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductQuickAddDao {
    /**
     * 保存一个实例
     */
    private static ProductQuickAddDao instance;

    private SQLiteDatabase database;

    private ProductQuickAddDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductQuickAddDao getInstance() {
        if (instance == null) {
            instance = new ProductQuickAddDao();
        }
        return instance;
    }

    /**
     * 创建收银快捷设置的数据库表
     */
    public boolean createTable() {
        // Refreshes the connection so the table goes into the database DatabaseHolder currently
        // returns.
        database = DatabaseHolder.getDatabase();

        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS productquickadd (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sBuilder.append("categoryName TEXT,");
        sBuilder.append("categoryUid INTEGER,");
        sBuilder.append("barcode TEXT,");
        sBuilder.append("uid INTEGER,");
        sBuilder.append("areaName TEXT");
        // No UNIQUE constraint is declared, so inserting the same entry again produces a duplicate
        // row.
        sBuilder.append(");");

        String sql = sBuilder.toString();
        database.execSQL(sql);
        return true;
    }
}
