/*
 * Stores sync records in a local WCDB table, one row per text key, through a single lazily created
 * shared instance. createTable gets the database from DatabaseProvider and creates the syncRecords
 * table. Each write method first calls query by key, then inserts or updates depending on whether
 * a row came back. query maps each row onto a SdkSyncRecord by column position, so the column
 * order in createTable must match the read indexes. The write methods are synchronized on the
 * instance, so their check-then-write steps do not interleave with each other, but query itself is
 * not synchronized.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkSyncRecord;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class SyncRecordDao {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SyncRecordDao instance = null;

    /**
     * The method is synchronized, so two threads making the first call cannot each build their own
     * instance.
     */
    public static synchronized SyncRecordDao getInstance() {
        if (instance == null) {
            instance = new SyncRecordDao();
        }
        return instance;
    }

    /**
     * Set at construction and fetched again in createTable; every query and write uses whichever
     * handle was stored last.
     */
    private SQLiteDatabase db;

    private SyncRecordDao() {
        db = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        // Fetches the handle again, so a database provided after construction is used both for the
        // table and for later calls.
        db = DatabaseProvider.getDatabase();
        // key is the primary key, so at most one row exists per key. id is a plain integer without
        // autoincrement and is written as given. The column order here fixes the indexes 0 to 7
        // that query reads.
        String countSql = "CREATE TABLE IF NOT EXISTS syncRecords("
                + "id INTEGER, "
                + "uid INTEGER, "
                + "key TEXT PRIMARY KEY, "
                + "toUserId INTEGER, "
                + "userId INTEGER, "
                + "state INTEGER DEFAULT 0, "
                + "datetime TEXT, "
                + "createDate TEXT"
                + ");";

        db.execSQL(countSql);
        return true;
    }

    /**
     * A record whose key is already stored is left as it is; its other fields are not merged into
     * the row.
     */
    public synchronized void saveIfAbsent(SdkSyncRecord sdkSyncRecord) {
        ArrayList<SdkSyncRecord> sdkSyncRecords = query("key=?", new String[]{sdkSyncRecord.getKey()});
        if (sdkSyncRecords.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("id", sdkSyncRecord.getId());
        values.put("uid", sdkSyncRecord.getUid());
        values.put("key", sdkSyncRecord.getKey());
        values.put("toUserId", sdkSyncRecord.getToUserId());
        values.put("userId", sdkSyncRecord.getUserId());
        values.put("state", sdkSyncRecord.getState());
        values.put("datetime", sdkSyncRecord.getDatetime());
        values.put("createDate", sdkSyncRecord.getCreateDate());

        // Every column is written from the record, so state is stored as given and the DEFAULT 0
        // does not apply here.
        db.insert("syncRecords", null, values);
    }

    /**
     * Overwrites all eight columns of the row with the same key. If no such row exists, nothing is
     * inserted.
     */
    public synchronized void updateRecord(SdkSyncRecord sdkSyncRecord) {
        ArrayList<SdkSyncRecord> sdkSyncRecords = query("key=?", new String[]{sdkSyncRecord.getKey()});
        if (sdkSyncRecords.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("id", sdkSyncRecord.getId());
        values.put("uid", sdkSyncRecord.getUid());
        values.put("key", sdkSyncRecord.getKey());
        values.put("toUserId", sdkSyncRecord.getToUserId());
        values.put("userId", sdkSyncRecord.getUserId());
        values.put("state", sdkSyncRecord.getState());
        values.put("datetime", sdkSyncRecord.getDatetime());
        values.put("createDate", sdkSyncRecord.getCreateDate());

        db.update("syncRecords", values, "key=?", new String[]{sdkSyncRecord.getKey()});
    }

    /**
     * Changes only the state column. key is written with the same value that the where clause
     * matches, so the row's key stays the same.
     */
    public synchronized void updateState(String key, int state) {
        ArrayList<SdkSyncRecord> sdkSyncRecords = query("key=?", new String[]{key});
        if (sdkSyncRecords.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("state", state);

        db.update("syncRecords", values, "key=?", new String[]{key});
    }

    /**
     * A null selection returns every row. The result is never null: it is an empty list when
     * nothing matches or the cursor is null.
     */
    public ArrayList<SdkSyncRecord> query(String selection, String[] selectionArgs) {
        ArrayList<SdkSyncRecord> sdkSyncRecords = new ArrayList<>();
        Cursor cursor = db.query("syncRecords", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // All columns are requested, so they arrive in table order: 0 id, 1 uid, 2
                    // key, through 7 createDate.
                    long id = cursor.getLong(0);
                    long uid = cursor.getLong(1);
                    String key = cursor.getString(2);
                    long toUserId = cursor.getLong(3);
                    long userId = cursor.getLong(4);
                    int state = cursor.getInt(5);
                    String datetime = cursor.getString(6);
                    String createDate = cursor.getString(7);

                    SdkSyncRecord sdkSyncRecord = new SdkSyncRecord();
                    sdkSyncRecord.setId(id);
                    sdkSyncRecord.setUid(uid);
                    sdkSyncRecord.setKey(key);
                    sdkSyncRecord.setToUserId(toUserId);
                    sdkSyncRecord.setUserId(userId);
                    sdkSyncRecord.setState(state);
                    sdkSyncRecord.setDatetime(datetime);
                    sdkSyncRecord.setCreateDate(createDate);

                    sdkSyncRecords.add(sdkSyncRecord);

                    cursor.moveToNext();
                }
            }
            // Closed only after every row has been copied into plain objects, so no cursor escapes
            // this method.
            cursor.close();
        }
        return sdkSyncRecords;
    }
}
