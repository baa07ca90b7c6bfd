/*
 * Stores cloud notify messages in the notifyRecords table and tracks whether each was handled.
 * getInstance creates the table before first use; insert writes the message fields,
 * queryUnprocessed reads back rows whose processed flag is 0, and markProcessed sets that flag
 * with a time, so handling runs insert, query, then mark.
 */
package app.lib.core.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.dao.DatabaseHelper;

import cn.valririo.www.vo.NotifyRecords;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Notify messages received from the cloud, kept until they have been handled, so the ones that
 * arrived while the app was busy or stopped are handled on the next start. Keyed by the message
 * id; a message received twice is stored once and keeps its handled state.
 */
public final class NotifyRecordDao {

    private static final String TABLE = "notifyRecords";
    private static NotifyRecordDao instance;

    private NotifyRecordDao() {
    }

    public static synchronized NotifyRecordDao getInstance() {
        if (instance == null) {
            instance = new NotifyRecordDao();
            // The table is created before the instance is handed out, so every caller can read and
            // write at once; IF NOT EXISTS makes repeated creation harmless.
            instance.createTable();
        }
        return instance;
    }

    /**
     * Fetched on each call rather than held, so the DAO uses whatever database DatabaseHelper
     * returns at that moment.
     */
    private SQLiteDatabase db() {
        return DatabaseHelper.getDatabase();
    }

    public void createTable() {
        // processed is NOT NULL DEFAULT 0, so a row inserted without it counts as unhandled; id,
        // the message id, is the primary key.
        db().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "id INTEGER PRIMARY KEY, messageType INTEGER, insertDate TEXT, fromUserId INTEGER,"
                + " toUserId INTEGER, hasSubTable INTEGER, isNotify INTEGER, deviceUid TEXT,"
                + " clientType INTEGER, messageContent TEXT,"
                + " processed INTEGER NOT NULL DEFAULT 0, processedDatetime TEXT)");
    }

    /** Stores a received message; one already stored is left as it is. */
    public long insert(NotifyRecords record) {
        ContentValues v = new ContentValues();
        v.put("id", record.getId());
        v.put("messageType", record.getMessageType());
        v.put("insertDate", record.getInsertDate());
        v.put("fromUserId", record.getFromUserId());
        v.put("toUserId", record.getToUserId());
        v.put("hasSubTable", record.getHasSubTable());
        v.put("isNotify", record.getIsNotify());
        v.put("deviceUid", record.getDeviceUid());
        v.put("clientType", record.getClientType());
        v.put("messageContent", record.getMessageContent());
        // insert never sets processed, and CONFLICT_IGNORE skips a row whose id already exists, so
        // a re-received message keeps its flag and time.
        return db().insertWithOnConflict(TABLE, null, v, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Messages not handled yet, oldest first. */
    public List<NotifyRecords> queryUnprocessed() {
        List<NotifyRecords> out = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT id, messageType, insertDate, fromUserId, toUserId, hasSubTable, isNotify,"
                + " deviceUid, clientType, messageContent FROM " + TABLE + " WHERE processed=? ORDER BY id",
                new Object[]{0});
        try {
            while (c.moveToNext()) {
                NotifyRecords r = new NotifyRecords();
                // Columns are read by position, so the SELECT list and these indexes must change
                // together; processed and processedDatetime are not read back.
                r.setId(c.getInt(0));
                r.setMessageType(c.getInt(1));
                r.setInsertDate(c.getString(2));
                r.setFromUserId(c.getLong(3));
                r.setToUserId(c.getLong(4));
                r.setHasSubTable(c.getInt(5));
                r.setIsNotify(c.getInt(6));
                r.setDeviceUid(c.getString(7));
                r.setClientType(c.getInt(8));
                r.setMessageContent(c.getString(9));
                out.add(r);
            }
        } finally {
            // Closed in finally, so a failing row read does not leak the cursor.
            c.close();
        }
        return out;
    }

    /**
     * Returns the number of rows updated, 0 when no stored message has that id; passing false puts
     * a message back into queryUnprocessed.
     */
    public int markProcessed(long id, boolean processed, String datetime) {
        ContentValues v = new ContentValues();
        v.put("processed", processed ? 1 : 0);
        v.put("processedDatetime", datetime);
        return db().update(TABLE, v, "id=?", new String[]{String.valueOf(id)});
    }
}
