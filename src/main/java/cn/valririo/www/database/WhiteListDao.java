/*
 * Singleton that only creates xmsmkWhiteList, a whitelist of mobile numbers with an update time in
 * which UNIQUE(mobile) keeps each number at most once. createTable re-fetches the handle from
 * DatabaseProvider and skips creation when the table exists.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/*
    白名单手机号记录的数据库操作类。
 */
public class WhiteListDao {
    private static WhiteListDao instance;

    public static synchronized WhiteListDao getInstance() {
        if (instance == null) {
            instance = new WhiteListDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private WhiteListDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS xmsmkWhiteList ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "mobile TEXT,"
                + "updateTime TEXT,"
                + "UNIQUE(mobile));";
        database.execSQL(sql);

        return true;
    }

}
