/*
 * Singleton that only creates the aiQuickCashCategory table of quick-cash categories. Each uid
 * appears once, with a name and a categoryOrder that is 0 when an insert omits it. createTable
 * re-fetches the handle from DatabaseProvider and leaves an existing table unchanged.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class QuickCashCategoryDao {
    private static QuickCashCategoryDao instance;

    public static synchronized QuickCashCategoryDao getInstance() {
        if (instance == null) {
            instance = new QuickCashCategoryDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private QuickCashCategoryDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();

        String sql = "CREATE TABLE IF NOT EXISTS aiQuickCashCategory ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "name TEXT,"
                + "categoryOrder INTEGER DEFAULT 0,"
                + "UNIQUE(uid));";
        database.execSQL(sql);

        return true;
    }
}
