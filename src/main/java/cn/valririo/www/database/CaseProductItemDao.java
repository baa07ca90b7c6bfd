/*
 * Keeps the component items of case products in caseproductitem, one row per item uid, and maps
 * them to SdkCaseProductItem. Every write first runs queryItems on the uid. insertItem does
 * nothing if the uid exists, updateItem and deleteItem do nothing if it does not, and saveItem
 * picks insert or update from the same check. The write methods are synchronized on the singleton;
 * queryItems is not, and it reads through whichever handle createTable last fetched.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCaseProductItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CaseProductItemDao {
    private static CaseProductItemDao instance;

    public static synchronized CaseProductItemDao getInstance() {
        if (instance == null) {
            instance = new CaseProductItemDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private CaseProductItemDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        // UNIQUE(uid) backs the existence checks below. No method here writes userId, so rows
        // inserted by this class leave it null.
        String sqlForXmsdkTransferNotice = "CREATE TABLE IF NOT EXISTS caseproductitem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "caseProductUid INTEGER,"
                + "caseItemProductUid INTEGER,"
                + "caseItemProductQuantity decimal(10,5),"
                + "caseItemProductUnitUid INTEGER,"
                + "UNIQUE(uid));";
        database.execSQL(sqlForXmsdkTransferNotice);

        return true;
    }

    public synchronized void insertItem(SdkCaseProductItem sdkCaseProductItem) {
        // An existing uid makes this return silently instead of updating; saveItem is the path
        // that overwrites.
        ArrayList<SdkCaseProductItem> existItems = queryItems("uid=?", new String[]{sdkCaseProductItem.getUid() + ""});
        if (existItems.size() > 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("uid", sdkCaseProductItem.getUid());
        cv.put("caseProductUid", sdkCaseProductItem.getCaseProductUid());
        cv.put("caseItemProductUid", sdkCaseProductItem.getCaseItemProductUid());
        // The quantity is stored as the text from NumberUtils.decimalToString, and queryItems
        // parses it back with new BigDecimal.
        cv.put("caseItemProductQuantity", NumberUtils.decimalToString(sdkCaseProductItem.getCaseItemProductQuantity()));
        cv.put("caseItemProductUnitUid", sdkCaseProductItem.getCaseItemProductUnitUid());

        database.insert("caseproductitem", null, cv);
    }


    public synchronized void deleteItem(SdkCaseProductItem sdkCaseProductItem) {
        ArrayList<SdkCaseProductItem> existItems = queryItems("uid=?", new String[]{sdkCaseProductItem.getUid() + ""});
        if (existItems.size() == 0) {
            return;
        }

        database.delete("caseproductitem", "uid=?", new String[]{sdkCaseProductItem.getUid() + ""});
    }

    public synchronized void updateItem(SdkCaseProductItem sdkCaseProductItem) {
        ArrayList<SdkCaseProductItem> existItems = queryItems("uid=?", new String[]{sdkCaseProductItem.getUid() + ""});
        if (existItems.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        // uid is rewritten with its own value, so the row keeps its key while every other written
        // column is replaced.
        cv.put("uid", sdkCaseProductItem.getUid());
        cv.put("caseProductUid", sdkCaseProductItem.getCaseProductUid());
        cv.put("caseItemProductUid", sdkCaseProductItem.getCaseItemProductUid());
        cv.put("caseItemProductQuantity", NumberUtils.decimalToString(sdkCaseProductItem.getCaseItemProductQuantity()));
        cv.put("caseItemProductUnitUid", sdkCaseProductItem.getCaseItemProductUnitUid());

        database.update("caseproductitem", cv, "uid=?", new String[]{sdkCaseProductItem.getUid() + ""});
    }

    public ArrayList<SdkCaseProductItem> queryItems(String selection, String[] selectionArgs) {
        ArrayList<SdkCaseProductItem> result = new ArrayList<>();
        Cursor cursor = database.query("caseproductitem", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0 is id and 1 is userId, so reading starts at 2 with uid; this order
                    // must follow the CREATE TABLE columns.
                    int i = 2;
                    long uid = cursor.getLong(i++);
                    long caseProductUid = cursor.getLong(i++);
                    long caseItemProductUid = cursor.getLong(i++);
                    // A null quantity, or text that is not a decimal, makes the BigDecimal
                    // constructor throw, and the whole query fails.
                    BigDecimal caseItemProductQuantity = new BigDecimal(cursor.getString(i++));
                    long caseItemProductUnitUid = cursor.getLong(i++);

                    SdkCaseProductItem sdkCaseProductItem = new SdkCaseProductItem();
                    sdkCaseProductItem.setUid(uid);
                    sdkCaseProductItem.setCaseProductUid(caseProductUid);
                    sdkCaseProductItem.setCaseItemProductUid(caseItemProductUid);
                    sdkCaseProductItem.setCaseItemProductQuantity(caseItemProductQuantity);
                    sdkCaseProductItem.setCaseItemProductUnitUid(caseItemProductUnitUid);
                    result.add(sdkCaseProductItem);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        // Never null; empty when nothing matches or the cursor is null.
        return result;
    }

    /**
     * Inserts or updates by uid. This method is synchronized, so the existence check and the
     * chosen branch run under one lock and no other save can insert the uid in between.
     */
    public synchronized void saveItem(SdkCaseProductItem sdkCaseProductItem) {

        // insertItem and updateItem repeat this lookup, so each save queries the uid twice; they
        // re-enter the same monitor.
        ArrayList<SdkCaseProductItem> existItems = queryItems("uid=?", new String[]{sdkCaseProductItem.getUid() + ""});
        if (existItems.size() == 0) {
            insertItem(sdkCaseProductItem);
        } else {
            updateItem(sdkCaseProductItem);
        }
    }
}
