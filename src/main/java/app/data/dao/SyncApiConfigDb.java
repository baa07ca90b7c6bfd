/*
 * Creates and reads the apiconfig table, which keeps one custom JSON setting per user and type
 * number. query maps each row into a SyncApiConfig by column position, using the handle that
 * createTable last refreshed.
 */
package app.data.dao;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncApiConfig;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class SyncApiConfigDb {

    private static SyncApiConfigDb instance;
    private SQLiteDatabase database;

    private SyncApiConfigDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized SyncApiConfigDb getInstance() {
        if (instance == null) {
            instance = new SyncApiConfigDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS apiconfig (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("userId INTEGER,");
        sb.append("typeNumber INT(10) NOT NULL,");
        sb.append("customJson VARCHAR(1024) DEFAULT NULL,");
        // The composite key allows one row per userId and typeNumber pair. A second row for the
        // same pair is a constraint conflict.
        sb.append("UNIQUE(userId, typeNumber));");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }

    /**
     * Passes selection straight to SQLiteDatabase.query with no ordering. Returns an empty list,
     * not null, when nothing matches or the cursor is null.
     */
    public List<SyncApiConfig> query(String selection, String[] selectionArgs) {
        List<SyncApiConfig> list = new LinkedList<>();
        Cursor cursor = database.query("apiconfig", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0 is id. userId, typeNumber and customJson sit at 1, 2 and 3, as
                    // defined in createTable.
                    Integer userId = cursor.getInt(1);
                    int typeNumber = cursor.getInt(2);
                    String customJson = cursor.getString(3);

                    SyncApiConfig config = new SyncApiConfig();
                    config.setUserId(userId);
                    config.setTypeNumber(typeNumber);
                    config.setCustomJson(customJson);

                    list.add(config);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }
}
