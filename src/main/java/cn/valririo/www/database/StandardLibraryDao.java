/*
 * Singleton that only creates the aiFreshStandardLibrary table, a list of standard names with an
 * update time in which each name may appear once. createTable re-fetches the handle from
 * DatabaseProvider before running the statement, and IF NOT EXISTS leaves an existing table
 * unchanged.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class StandardLibraryDao {
    private static StandardLibraryDao instance;

    public static synchronized StandardLibraryDao getInstance() {
        if (instance == null) {
            instance = new StandardLibraryDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private StandardLibraryDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS aiFreshStandardLibrary ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "standardName TEXT,"
                + "updateTime TEXT,"
                + "UNIQUE(standardName));";
        database.execSQL(sql);

        return true;
    }
}
