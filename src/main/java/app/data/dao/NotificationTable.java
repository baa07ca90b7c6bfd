/*
 * Stores system notifications received through sync and hands back the ones flagged for client
 * printing. The database field is set only in createTable, so createTable must run before
 * updateStatus, queryPendingNotifications or markAsHandled. markAsHandled writes status 2, and
 * queryPendingNotifications skips status 2, so a handled notification drops out of later queries.
 */
package app.data.dao;

import android.content.ContentValues;

import cn.garravan.valririo.sync.entity.SyncNotification;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 系统通知表
 *
 */

public class NotificationTable {

    private static NotificationTable instance;
    private SQLiteDatabase database;

    private NotificationTable() {
    }

    public static NotificationTable getInstance() {
        if (instance == null) {
            instance = new NotificationTable();
        }
        return instance;
    }


    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // uid is required and unique; clientPrintNotify and status both default to 0, so a row
        // inserted without them is not returned as pending, because pending needs
        // clientPrintNotify=1.
        String sql = "CREATE TABLE IF NOT EXISTS notification (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId` INT(10)," + "`uid` BIGINT(19) NOT NULL," + "`title` TEXT,"
                + "`message` TEXT," + "`createdDatetime` CHAR(19)," + "`endDatetime` CHAR(19),"
                + "`clientPrintNotify` TINNY(4) DEFAULT '0',"
                + "`status` TINNY(4) NOT NULL DEFAULT '0',"
                + "UNIQUE(uid)" + ");";
        database.execSQL(sql);

        return true;
    }

    /**
     * Matches on uid and writes uid back with the same value along with the new status; if no row
     * has that uid, nothing changes.
     */
    public synchronized void updateStatus(long uid, int status) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("status", status);
        database.update("notification", values, "uid=?", new String[]{uid + ""});
    }

    public ArrayList<SyncNotification> queryPendingNotifications() {
        ArrayList<SyncNotification> notifications = new ArrayList<>();
        // Returns at most 10 rows, newest _id first, that are flagged for printing and not at
        // status 2. For example, with 12 such rows having ids 1 to 12, ids 12 down to 3 are
        // returned.
        Cursor cursor = database.query("notification", null,
                "clientPrintNotify=1 AND status<>?",
                new String[]{"2"}, null,
                null,
                "_id DESC", "10");

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String title = cursor.getString(3);
                    String message = cursor.getString(4);
                    String createdDatetime = cursor.getString(5);
                    String endDatetime = cursor.getString(6);
                    short clientPrintNotify = cursor.getShort(7);

                    SyncNotification syncNotification = new SyncNotification();
                    // The local _id and the status column are never read, so every returned object
                    // has id 0.
                    syncNotification.setId(0L);
                    syncNotification.setUserId(userId);
                    syncNotification.setUid(uid);
                    syncNotification.setTitle(title);
                    syncNotification.setMessage(message);
                    syncNotification.setCreatedDatetime(createdDatetime);
                    syncNotification.setEndDatetime(endDatetime);
                    syncNotification.setClientPrintNotify(clientPrintNotify);

                    notifications.add(syncNotification);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return notifications;
    }

    /**
     * Status 2 is the value the pending query excludes.
     */
    public synchronized void markAsHandled(long uid) {
        updateStatus(uid, 2);
    }

}
