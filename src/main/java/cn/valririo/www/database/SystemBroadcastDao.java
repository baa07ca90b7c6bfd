/*
 * Keeps system broadcast entries in the systembroadcast table, which has an autoincrement id and
 * at most one row per uid. A single lazily created instance holds the database handle from
 * DatabaseProvider, and createTable refreshes that handle before creating the table.
 * updateBroadcast looks the entry up by uid through query; it logs and returns when the entry is
 * absent and otherwise rewrites every column except id. query turns each row into a
 * SystemBroadcast by column position, skipping id, so the column order in createTable must stay
 * aligned with the indexes it reads.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.log.Logger;
import cn.valririo.www.sync.SystemBroadcast;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 系统广播内容Dao
 */

public class SystemBroadcastDao {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static SystemBroadcastDao instance = null;

    /**
     * Synchronized, so a concurrent first call cannot create two instances.
     */
    public static synchronized SystemBroadcastDao getInstance() {
        if (instance == null) {
            instance = new SystemBroadcastDao();
        }
        return instance;
    }

    /**
     * Refreshed by createTable; both query and updateBroadcast use the current value.
     */
    private SQLiteDatabase db;

    private SystemBroadcastDao() {
        db = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        // Picks up the current database, so the table and all later calls use the same handle.
        db = DatabaseProvider.getDatabase();

        // UNIQUE(uid) keeps at most one row per uid, so an update matched on uid touches at most
        // one row. The column name broadcastingTtimes must be used exactly as spelled here.
        String countSql = "CREATE TABLE IF NOT EXISTS systembroadcast (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT," +
                "uid INT," +
                "typeNumber INT," +
                "title TEXT," +
                "content TEXT," +
                "createTime TEXT," +
                "updateTime TEXT," +
                "broadcastingTtimes INT," +
                "broadcastDuration INT," +
                "status INT," +
                "hasPlay INT," +
                "UNIQUE(uid)" +
                ");";

        db.execSQL(countSql);
        return true;
    }

    /**
     * 根据uid更新，不存在则不处理
     *
     * @param systemBroadcast
     */
    public synchronized void updateBroadcast(SystemBroadcast systemBroadcast) {
        String selection = "uid=?";
        // The uid is turned into text to bind as a query argument; for example, uid 42 becomes
        // "42".
        String[] selectionArgs = {systemBroadcast.getUid() + ""};
        ArrayList<SystemBroadcast> broadcastArrayList = query(selection, selectionArgs);

        // An absent uid is only logged. No row is created, so a caller that expects an upsert gets
        // nothing.
        if (broadcastArrayList.size() == 0) {
            Logger.info("xxx 该条数据不存在," + systemBroadcast.getUid());
            return;
        }

        ContentValues values = new ContentValues();
        // id is not written, so the row keeps its autoincrement id.
        values.put("userId", systemBroadcast.getUserId());
        values.put("uid", systemBroadcast.getUid());
        values.put("typeNumber", systemBroadcast.getTypeNumber());
        values.put("title", systemBroadcast.getTitle());
        values.put("content", systemBroadcast.getContent());
        values.put("createTime", systemBroadcast.getCreateTime());
        values.put("updateTime", systemBroadcast.getUpdateTime());
        values.put("broadcastingTtimes", systemBroadcast.getBroadcastingTtimes());
        values.put("broadcastDuration", systemBroadcast.getBroadcastDuration());
        values.put("status", systemBroadcast.getStatus());
        values.put("hasPlay", systemBroadcast.getHasPlay());

        // Matches on the same uid that the lookup used, so the lookup and the update agree on the
        // target row.
        db.update("systembroadcast", values, "uid=?", new String[]{systemBroadcast.getUid() + ""});
    }

    /**
     * Returns an empty list, never null, when nothing matches; a null selection returns every row.
     */
    public ArrayList<SystemBroadcast> query(String selection, String[] selectionArgs) {
        ArrayList<SystemBroadcast> results = new ArrayList<>();
        Cursor cursor = db.query("systembroadcast", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0 is the id column. It is skipped because it is never copied into the
                    // object, so reading starts at 1.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);

                    int typeNumber = cursor.getInt(3);
                    String title = cursor.getString(4);

                    String content = cursor.getString(5);
                    String createTime = cursor.getString(6);
                    String updateTime = cursor.getString(7);

                    int broadcastingTtimes = cursor.getInt(8);
                    // Read as a long even though the column is declared INT; the value is stored
                    // as a plain SQLite integer.
                    long broadcastDuration = cursor.getLong(9);
                    int status = cursor.getInt(10);
                    int hasPlay = cursor.getInt(11);

                    SystemBroadcast systemBroadcast = new SystemBroadcast();
                    systemBroadcast.setUserId(userId);
                    systemBroadcast.setUid(uid);
                    systemBroadcast.setTypeNumber(typeNumber);
                    systemBroadcast.setTitle(title);
                    systemBroadcast.setContent(content);
                    systemBroadcast.setCreateTime(createTime);
                    systemBroadcast.setUpdateTime(updateTime);
                    systemBroadcast.setBroadcastingTtimes(broadcastingTtimes);
                    systemBroadcast.setBroadcastDuration(broadcastDuration);
                    systemBroadcast.setStatus(status);
                    systemBroadcast.setHasPlay(hasPlay);

                    results.add(systemBroadcast);

                    cursor.moveToNext();
                }
            }
            // Closed once all rows are copied, including when the cursor has no rows.
            cursor.close();
        }
        return results;
    }

}
