/*
 * Stores per-user API configuration entries in the apiconfig table, at most one row per (userId,
 * typeNumber) pair, and reads them back as SyncApiConfig objects. The singleton captures the
 * handle from DatabaseProvider, and createTable refreshes it before creating the table.
 * queryConfigs reads through whichever handle is current.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncApiConfig;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class ApiConfigDao {
    private static ApiConfigDao instance;

    public static synchronized ApiConfigDao getInstance() {
        if (instance == null) {
            instance = new ApiConfigDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private ApiConfigDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        // typeNumber is required, and customJson may be null; SQLite does not enforce the declared
        // VARCHAR(1024) length.
        String sqlForXmsdkProductBatch = "CREATE TABLE IF NOT EXISTS apiconfig ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "typeNumber INT(10) NOT NULL,"
                + "customJson VARCHAR(1024) DEFAULT NULL,"
                + "UNIQUE(userId, typeNumber));";
        database.execSQL(sqlForXmsdkProductBatch);

        return true;
    }

    public List<SyncApiConfig> queryConfigs(String selection, String[] selectionArgs) {
        List<SyncApiConfig> configs = new LinkedList<>();
        Cursor cursor = database.query("apiconfig", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Index 0 is id; the reads follow the table order userId, typeNumber,
                    // customJson.
                    int i = 1;

                    int userId = cursor.getInt(i++);
                    int type = cursor.getInt(i++);
                    String customJson = cursor.getString(i++);

                    SyncApiConfig apiConfig = new SyncApiConfig();
                    apiConfig.setUserId(userId);
                    apiConfig.setTypeNumber(type);
                    apiConfig.setCustomJson(customJson);
                    configs.add(apiConfig);

                    cursor.moveToNext();
                }
            }


            cursor.close();
        }

        // Never null: a null cursor or no matches give an empty list.
        return configs;
    }


}
