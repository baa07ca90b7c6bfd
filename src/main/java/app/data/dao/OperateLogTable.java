/*
 * Stores operation log records in the operateLogs table, each with an uploadCount counter.
 * insertLog adds a record at count 0 and queryLogs reads records back. incrementUploadCount and
 * resetUploadCounts adjust the counter, and deleteLog and clearData remove records. One lazily
 * created instance holds the database handle, which createTable refreshes.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.OperateLog;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class OperateLogTable {
    private SQLiteDatabase db;

    private static OperateLogTable instance;

    public static synchronized OperateLogTable getInstance() {
        if (instance == null)
            instance = new OperateLogTable();

        return instance;
    }

    private OperateLogTable() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * 建表
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();

        //create table if not exists
        String sql = "CREATE TABLE IF NOT EXISTS operateLogs ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid LONG,"
                + "operateDateTime TEXT,"
                + "operateContent TEXT,"
                + "operateType TEXT,"
                + "cashierUid LONG,"
                + "guiderUid LONG,"
                + "keyContent TEXT,"
                + "uploadCount INT DEFAULT 0,"
                + "UNIQUE(uid)"
                + ");";
        db.execSQL(sql);

        return true;
    }

    /**
     * uploadCount is not written, so each new row starts at the column default 0. Under
     * UNIQUE(uid), a log whose uid is already stored is not added again.
     */
    public synchronized void insertLog(OperateLog operateLog) {
        ContentValues cv = new ContentValues();

        cv.put("uid", operateLog.getUid());
        cv.put("operateDateTime", operateLog.getOperateDateTime());
        cv.put("operateContent", operateLog.getOperateContent());
        cv.put("operateType", operateLog.getOperateType());
        cv.put("cashierUid", operateLog.getCashierUid());
        cv.put("guiderUid", operateLog.getGuiderUid());
        cv.put("keyContent", operateLog.getKeyContent());

        db.insert("operateLogs", null, cv);
    }

    /**
     * A null log is ignored; otherwise at most one row is removed, since uid is unique.
     */
    public synchronized void deleteLog(OperateLog operateLog) {
        if (operateLog == null) {
            return;
        }

        db.delete("operateLogs", "uid=?", new String[]{operateLog.getUid() + ""});
    }

    /**
     * Stores the in-memory count plus one, not the stored value plus one. A log object holding 2
     * writes 3 even if the row already holds 5.
     */
    public synchronized void incrementUploadCount(OperateLog log) {
        ContentValues cv = new ContentValues();

        cv.put("uploadCount", log.getUploadCount() + 1);
        db.update("operateLogs", cv, "uid=?", new String[]{log.getUid() + ""});
    }

    /**
     * Sets every nonzero counter back to 0 and leaves rows already at 0 untouched.
     */
    public void resetUploadCounts() {
        ContentValues cv = new ContentValues();

        cv.put("uploadCount", 0);
        db.update("operateLogs", cv, "uploadCount<>0", null);
    }

    /**
     * selection, values and orderBy pass straight into the query, so a null selection returns
     * every log and a null orderBy leaves the order to SQLite. Columns are read by position after
     * the id at index 0, and the cursor is closed before returning.
     */
    public synchronized ArrayList<OperateLog> queryLogs(String selection, String[] values, String orderBy) {
        ArrayList<OperateLog> logs = new ArrayList<>();

        Cursor c = db.query("operateLogs", null, selection, values, null, null, orderBy, null);

        if (c != null) {
            if (c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    long uid = c.getLong(1);
                    String operateDateTime = c.getString(2);
                    String operateContent = c.getString(3);
                    String operateType = c.getString(4);
                    long cashierUid = c.getLong(5);
                    long guiderUid = c.getLong(6);
                    String keyContent = c.getString(7);
                    int uploadCount = c.getInt(8);
                    OperateLog log = new OperateLog();
                    log.setUid(uid);
                    log.setOperateDateTime(operateDateTime);
                    log.setOperateType(operateType);
                    log.setOperateContent(operateContent);
                    log.setCashierUid(cashierUid);
                    log.setGuiderUid(guiderUid);
                    log.setKeyContent(keyContent);
                    log.setUploadCount(uploadCount);

                    logs.add(log);
                }
            }
            c.close();
        }

        return logs;
    }

    /** Deletes every stored operate log. */
    public synchronized void clearData() {
        // Deletes through a handle fetched from DatabaseHelper now rather than through the db
        // field.
        DatabaseHelper.getDatabase().delete("operateLogs", null, null);
    }
}
