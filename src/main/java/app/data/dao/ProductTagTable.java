/*
 * Only creates the producttag table, which holds one row per uid with a name, orderIndex and
 * groupUid, through a lazily created single instance.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductTagTable {
    private SQLiteDatabase db;

    private static ProductTagTable instance;

    public static synchronized ProductTagTable getInstance() {
        if (instance == null)
            instance = new ProductTagTable();

        return instance;
    }

    private ProductTagTable() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * 建表
     */
    public boolean createTable() {
        // Re-fetches the handle before the statement runs. IF NOT EXISTS leaves an existing table
        // and its rows unchanged, and true comes back unless execSQL throws.
        db = DatabaseHelper.getDatabase();

        //create table if not exists
        String sql = "CREATE TABLE IF NOT EXISTS producttag ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid LONG,"
                + "name TEXT,"
                + "orderIndex INTEGER,"
                + "groupUid BIGINT(19),"
                + "UNIQUE(uid)"
                + ");";
        db.execSQL(sql);

        return true;
    }
}
