/*
 * Persists one operation log per AI-recognised ticket in aiOperateLogs: click counts, totals,
 * elapsed time, result and replacement details as JSON, upload count and picture id. createTable
 * refreshes the shared handle and creates the table. queryLogs maps rows back to AiOperateLog
 * objects and decodes the two JSON columns into string lists. deleteLog and incrementUploadCount
 * address rows by ticketUid. Every method except getInstance and createTable is synchronized on
 * the singleton.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.JsonHelper;
import app.util.StringUtil;
import cn.valririo.www.vo.ai.AiOperateLog;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
    AI识别操作日志的数据库操作类
 */
public class AiOperateLogDao {
    private static AiOperateLogDao instance;

    public static synchronized AiOperateLogDao getInstance() {
        if (instance == null) {
            instance = new AiOperateLogDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private AiOperateLogDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle so the table is created on, and later calls use, the database
        // DatabaseProvider returns now.
        database = DatabaseProvider.getDatabase();
        // UNIQUE(ticketUid) allows one log per ticket; uploadCount is 0 when an insert omits it.
        String sqlForXmsdkCustomer = "CREATE TABLE IF NOT EXISTS aiOperateLogs ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ticketUid INTEGER,"
                + "redetectClick INT(11),"
                + "overlayClick INT(11),"
                + "replaceClick INT(11),"
                + "deleteClick INT(11),"
                + "addClick INT(11),"
                + "noCodeClick INT(11),"
                + "totalDetectNum INT(11),"
                + "totalNum INT(11),"
                + "totalTime INT(11),"
                + "dateTime TEXT,"
                + "detectResult TEXT,"//json字符串  识别结果
                + "replaceDetail TEXT,"//json字符串  替换记录
                + "uploadCount INT DEFAULT 0,"//上传次数 默认0次
                + "pictureId TEXT,"//AI识别图片编号
                + "UNIQUE(ticketUid));";
        database.execSQL(sqlForXmsdkCustomer);

        return true;
    }


    public synchronized ArrayList<AiOperateLog> queryLogs(String selection, String[] selectionArgs,
                                                          String limit) {
        // limit is a SQL LIMIT string such as "10", or null for all rows; no ORDER BY is given, so
        // row order is whatever SQLite returns.
        Cursor cursor = database.query("aiOperateLogs", null, selection, selectionArgs, null, null, null, limit);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ArrayList<AiOperateLog> results = new ArrayList<>();

                while (!cursor.isAfterLast()) {
                    // Index 0 is id; the reads below follow the CREATE TABLE order from ticketUid
                    // to pictureId, so any column added or moved in the schema must be mirrored
                    // here.
                    int i = 1;

                    long ticketUid = cursor.getLong(i++);
                    int redetectClick = cursor.getInt(i++);
                    int overlayClick = cursor.getInt(i++);
                    int replaceClick = cursor.getInt(i++);
                    int deleteClick = cursor.getInt(i++);
                    int addClick = cursor.getInt(i++);
                    int noCodeClick = cursor.getInt(i++);
                    int totalDetectNum = cursor.getInt(i++);
                    int totalNum = cursor.getInt(i++);
                    int totalTime = cursor.getInt(i++);
                    String dateTime = cursor.getString(i++);
                    String detectResult = cursor.getString(i++);
                    String replaceDetail = cursor.getString(i++);
                    int uploadCount = cursor.getInt(i++);
                    String pictureId = cursor.getString(i++);

                    AiOperateLog operateLog = new AiOperateLog();
                    operateLog.setTicketUid(ticketUid);
                    operateLog.setRedetectClick(redetectClick);
                    operateLog.setOverlayClick(overlayClick);
                    operateLog.setReplaceClick(replaceClick);
                    operateLog.setDeleteClick(deleteClick);
                    operateLog.setAddClick(addClick);
                    operateLog.setNoCodeClick(noCodeClick);
                    operateLog.setTotalDetectNum(totalDetectNum);
                    operateLog.setTotalNum(totalNum);
                    operateLog.setTotalTime(totalTime);
                    operateLog.setDateTime(dateTime);
                    operateLog.setUploadCount(uploadCount);
                    operateLog.setPictureId(pictureId);

                    // Both JSON columns are parsed as a string array such as ["a","b"]; when the
                    // text is null or empty the setter is skipped and the log keeps its default.
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    if (StringUtil.isNotNullOrEmpty(detectResult)) {
                        List<String> result = JsonHelper.getGson().fromJson(detectResult, type);
                        operateLog.setDetectResult(result);
                    }

                    if (StringUtil.isNotNullOrEmpty(replaceDetail)) {
                        List<String> detailList = JsonHelper.getGson().fromJson(replaceDetail, type);
                        operateLog.setReplaceDetail(detailList);
                    }

                    results.add(operateLog);
                    cursor.moveToNext();
                }
                cursor.close();
                return results;
            }

            cursor.close();
        }
        // Returns null, not an empty list, when the cursor is null or has no rows, so callers must
        // check for null.
        return null;
    }

    /**
     * 删除指定ticketUid的操作记录
     */
    public synchronized void deleteLog(AiOperateLog aiOperateLog) {
        if (aiOperateLog != null) {
            // A null log is ignored. ticketUid is bound as text, and the column's INTEGER affinity
            // converts it so it matches the stored number.
            database.delete("aiOperateLogs", "ticketUid=?", new String[]{aiOperateLog.getTicketUid() + ""});
        }
    }

    /**
     * 根据 ticketUid，累加上传次数
     */
    public synchronized void incrementUploadCount(long ticketUid, int uploadCount) {

        ContentValues cv = new ContentValues();
        // Writes the caller's count plus one instead of incrementing in SQL, so uploadCount must
        // be the row's current value: passing 2 stores 3 whatever the row held.
        cv.put("uploadCount", uploadCount + 1);
        database.update("aiOperateLogs", cv, "ticketUid=?", new String[]{ticketUid + ""});
    }
}
