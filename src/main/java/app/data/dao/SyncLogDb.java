/*
 * Creates the syncLog table, which keeps a message type, a JSON body, a next query time and a
 * client time for each entry.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SyncLogDb {

    private static SyncLogDb instance;
    private SQLiteDatabase database;

    private SyncLogDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized SyncLogDb getInstance() {
        if (instance == null) {
            instance = new SyncLogDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS syncLog (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("msgType TEXT,");
        sb.append("json TEXT,");
        sb.append("nextQueryTime TEXT,");
        // The times are TEXT columns, so their format is whatever writers store. Later runs do not
        // alter an existing table.
        sb.append("clientTime TEXT);");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }
}
