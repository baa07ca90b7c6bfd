/*
 * Records received notify messages in learnedListManagement with a uid, a status and the time they
 * were received, and reads or updates them by uid. insert stamps the current time. query maps rows
 * back to LearnedListManagement, with uid and status as strings. updateStatus uses query to fetch
 * the stored fields and then rewrites them with the new status. There is no unique constraint, so
 * several rows can share a uid.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.network.entity.NotifyMessage;
import cn.valririo.www.mo.LearnedListManagement;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import app.util.DateUtil;
import app.util.StringUtil;
import app.util.ListUtils;

public class LearnedListManagementDb {

    private static LearnedListManagementDb instance;
    private SQLiteDatabase database;

    private LearnedListManagementDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized LearnedListManagementDb getInstance() {
        if (instance == null) {
            instance = new LearnedListManagementDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS learnedListManagement (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("uid INTEGER,");
        sb.append("msgType TEXT,");
        sb.append("json TEXT,");
        sb.append("status INTEGER,");
        sb.append("receiveTime TEXT);");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }

    /**
     * A null message inserts nothing. uid is stored as given, and under the INTEGER column a
     * numeric string such as "123" is kept as the number 123.
     */
    public synchronized void insert(NotifyMessage notifyMessage, String uid, int status) {
        if (notifyMessage != null) {
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("msgType", notifyMessage.MessageType);
            values.put("json", notifyMessage.MessageContent);
            values.put("status", status);
            // receiveTime is the time of the insert, taken from DateUtil, not a time carried in
            // the message.
            values.put("receiveTime", DateUtil.getCurrentDateTime());
            database.insert("learnedListManagement", null, values);
        }

    }

    public ArrayList<LearnedListManagement> query(String selection, String[] selectionArgs) {
        ArrayList<LearnedListManagement> list = new ArrayList<>();
        Cursor cursor = database.query("learnedListManagement", null, selection, selectionArgs, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // uid and status are read as ints and turned back into strings, so a stored
                    // 123 comes back as "123".
                    int uid = cursor.getInt(1);
                    String msgType = cursor.getString(2);
                    String json = cursor.getString(3);
                    int status = cursor.getInt(4);
                    String receiveTime = cursor.getString(5);

                    LearnedListManagement message = new LearnedListManagement();
                    message.setUid("" + uid);
                    message.setMsgType(msgType);
                    message.setJson(json);
                    message.setStatus("" + status);
                    message.setReceiveTime(receiveTime);
                    list.add(message);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Does nothing when StringUtil.isNotEmpty rejects uid or when no row has that uid. Otherwise
     * every row with that uid gets the new status, plus msgType, json and receiveTime taken from
     * the first row query returned. Rows that share a uid therefore end up with matching fields.
     */
    public synchronized void updateStatus(String uid, int status) {
        if (StringUtil.isNotEmpty(uid)) {
            ArrayList<LearnedListManagement> all = query("uid=?", new String[]{uid});
            if (ListUtils.isNotEmpty(all)) {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("msgType", all.get(0).getMsgType());
                values.put("json", all.get(0).getJson());
                values.put("status", status);
                values.put("receiveTime", all.get(0).getReceiveTime());
                database.update("learnedListManagement", values, "uid=?", new String[]{uid});
            }
        }
    }
}
