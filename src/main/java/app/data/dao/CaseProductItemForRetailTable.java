/*
 * Keeps one shared handle to the caseProductItemForRetail table. Each row maps a case product and
 * its unit to one item product, that item's unit and a quantity. getInstance lazily builds the
 * single instance, and createTable makes the table if it is absent. queryCaseProducts turns
 * matching rows into SdkCaseProductItemForRetail objects by reading columns in table order, and
 * query simply forwards to it.
 */
package app.data.dao;

import android.database.Cursor;

import cn.valririo.www.vo.SdkCaseProductItemForRetail;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class CaseProductItemForRetailTable {
    private static CaseProductItemForRetailTable instance;
    /**
     * Fetched from DatabaseHelper in the constructor and fetched again in createTable, so a later
     * createTable call picks up whatever database DatabaseHelper returns at that time.
     */
    private SQLiteDatabase database;
    protected CaseProductItemForRetailTable() {
        database = DatabaseHelper.getDatabase();
    }
    public static synchronized CaseProductItemForRetailTable getInstance() {
        if(instance == null) {
            instance = new CaseProductItemForRetailTable();
        }
        return instance;
    }
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql;
        // uid is unique, so a second row with the same uid is rejected; the quantity column is
        // declared decimal(10,5).
        sql = "CREATE TABLE IF NOT EXISTS caseProductItemForRetail(id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,caseProductUid INTEGER," +
                "caseProductUnitUid INTEGER,caseItemProductUid INTEGER,caseItemProductUnitUid INTEGER,caseItemProductQuantity decimal(10,5)," +
                "UNIQUE(uid));"
                ;
        database.execSQL(sql);
        return true;
    }
    public synchronized void deleteCaseProducts(String where, String[] values){
        database.delete("caseProductItemForRetail", where, values);
    }
    public List<SdkCaseProductItemForRetail> queryCaseProducts(String where, String[] values) {
        List<SdkCaseProductItemForRetail> sdkCaseProductItemForRetails = new LinkedList<>();
        // A null where selects every row, and the null column list returns all columns in table
        // order, which the positional reads below depend on.
        Cursor cursor = database.query("caseProductItemForRetail", null, where, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long caseProductUid = cursor.getLong(3);
                    long caseProductUnitUid = cursor.getLong(4);
                    long caseItemProductUid = cursor.getLong(5);
                    long caseItemProductUnitUid = cursor.getLong(6);
                    // The quantity is read as text and passed straight to the BigDecimal
                    // constructor, so each row needs a non-null numeric value here or the read
                    // throws instead of yielding a row.
                    BigDecimal caseItemProductQuantity = new BigDecimal(cursor.getString(7));

                    SdkCaseProductItemForRetail sdkCaseProductItemForRetail = new SdkCaseProductItemForRetail(id, userId, uid, caseProductUid, caseProductUnitUid,
                            caseItemProductUid, caseItemProductUnitUid, caseItemProductQuantity);
                    sdkCaseProductItemForRetails.add(sdkCaseProductItemForRetail);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed whether or not it had rows; an empty result gives an empty
            // list, not null.
            cursor.close();
        }
        return sdkCaseProductItemForRetails;
    }

    /**
     * Returns the same result as queryCaseProducts with the same arguments.
     */
    public List<SdkCaseProductItemForRetail> query(String where, String[] values) {
        return queryCaseProducts(where, values);
    }
}
