/*
 * Persists customer pay methods in the custompaymethod table, keyed by code rather than uid, and
 * turns rows back into SdkCustomerPayMethod objects. saveMethod looks a code up and calls
 * insertMethod or updateMethod. insertMethod writes without checking, while updateMethod returns
 * when no row matches. queryMethods logs the request, then maps each column by position, filling
 * in a default order number. The surcharge is written as formatted text and read back through
 * NumberUtils.parseDecimal.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import app.log.Logger;
import app.util.NumberUtils;
import app.util.StringUtil;

public class CustomPayMethodDao {
    private SQLiteDatabase database;
    private static CustomPayMethodDao instance;

    private CustomPayMethodDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized CustomPayMethodDao getInstance() {
        if (instance == null) {
            instance = new CustomPayMethodDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Column positions (id 0 through isOem 10) are what queryMethods indexes by. UNIQUE(code)
        // makes a plain insert of an existing code fail. The DEFAULT values apply only to columns
        // left out of an insert; because insertMethod always supplies them, a null getter result
        // stores NULL instead of the default.
        String sql = "CREATE TABLE IF NOT EXISTS custompaymethod (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(19)," +
                "uid INT(19)," +
                "code INTEGER NOT NULL," +
                "name VARCHAR NOT NULL," +
                "enable INT," +
                "datetime DATETIME," +
                "useForRecharge INT DEFAULT '0'," +
                "surcharge DECIMAL(10,5)," +
                "orderNum INT DEFAULT '100'," +
                "isOem INT DEFAULT '0', " +
                "UNIQUE(code));";
        database.execSQL(sql);
        return true;
    }

    /**
     * Matches on code and rewrites every mapped column, including uid. With no matching code,
     * nothing is written.
     */
    public synchronized void updateMethod(SdkCustomerPayMethod method) {
        String selection = "code=?";
        String[] values = new String[]{method.getCode() + ""};

        ArrayList<SdkCustomerPayMethod> queryRes = queryMethods(selection, values);
        int queryLength = queryRes.size();
        if (queryLength == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("uid", method.getUid());
        cv.put("code", method.getCode());
        cv.put("name", method.getName());
        cv.put("enable", method.getEnable());
        cv.put("datetime", method.getDatetime());
        cv.put("useForRecharge", method.getUseForRecharge());
        cv.put("surcharge", NumberUtils.formatDefault(method.getSurcharge()));
        cv.put("orderNum", method.getOrderNum());
        cv.put("isOem", method.getIsOem());
        database.update("custompaymethod", cv, selection, values);
    }

    /**
     * No existence check: for a code already present, the UNIQUE(code) constraint rejects this
     * insert, so callers that may repeat a code should go through saveMethod.
     */
    public synchronized void insertMethod(SdkCustomerPayMethod method) {
        ContentValues cv = new ContentValues();
        cv.put("uid", method.getUid());
        cv.put("code", method.getCode());
        cv.put("name", method.getName());
        cv.put("enable", method.getEnable());
        cv.put("datetime", method.getDatetime());
        cv.put("useForRecharge", method.getUseForRecharge());
        cv.put("surcharge", NumberUtils.formatDefault(method.getSurcharge()));
        cv.put("orderNum", method.getOrderNum());
        cv.put("isOem", method.getIsOem());
        database.insert("custompaymethod", null, cv);
    }

    /**
     * Upsert by code. The uid of the incoming method plays no part in choosing insert or update.
     */
    public void saveMethod(SdkCustomerPayMethod method) {
        String selection = "code=?";
        String[] values = new String[]{method.getCode() + ""};
        ArrayList<SdkCustomerPayMethod> queryRes = queryMethods(selection, values);

        if (queryRes.size() == 0) {
            insertMethod(method);
        } else {
            updateMethod(method);
        }
    }

    public ArrayList<SdkCustomerPayMethod> queryMethods(String selection, String[] values) {
        ArrayList<SdkCustomerPayMethod> ret = new ArrayList<SdkCustomerPayMethod>();
        // The values array is concatenated directly, so the log shows the array's type and hash
        // rather than its elements.
        Logger.printChunked("GGG database = " + database + ", tbname = custompaymethod, searchKeywords = " + selection + ", values = " + values);
        Cursor cursor = database.query("custompaymethod", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(2);
                    int code = cursor.getInt(3);
                    String name = cursor.getString(4);
                    int enable = cursor.getInt(5);
                    String datetime = cursor.getString(6);
                    Integer useForRecharge = null;
                    // Filled from getInt, so it is always a number here and never stays null.
                    useForRecharge= cursor.getInt(7);
                    String surcharge = cursor.getString(8);
                    // 100 matches the table default. The stored value is used only when its text
                    // is non-empty; for example, a NULL orderNum reads back as 100.
                    int orderNum = 100;
                    if(!StringUtil.isEmpty(cursor.getString(9))) {
                        orderNum = cursor.getInt(9);
                    }
                    int isOem = cursor.getInt(10);

                    SdkCustomerPayMethod r = new SdkCustomerPayMethod();
                    r.setUid(uid);
                    r.setCode(code);
                    r.setName(name);
                    r.setEnable(enable);
                    r.setDatetime(datetime);
                    // apiName is not stored in the table; it is filled from name on every read.
                    r.setApiName(name);
                    r.setUseForRecharge(useForRecharge);
                    // The surcharge column holds the text written by formatDefault, which
                    // NumberUtils.parseDecimal turns back into a number.
                    r.setSurcharge(NumberUtils.parseDecimal(surcharge));
                    r.setOrderNum(orderNum);
                    r.setIsOem(isOem);

                    ret.add(r);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return ret;
    }
}
