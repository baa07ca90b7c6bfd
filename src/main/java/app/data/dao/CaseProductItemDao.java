/*
 * Keeps case-product item rows (parent case product uid, item product uid, quantity and unit uid,
 * keyed by uid) in the caseproductitem table and maps them back into SdkCaseProductItem objects.
 * One lazily created instance holds the database handle, and createTable replaces that handle with
 * a fresh one from DatabaseHelper and creates the table if it is absent. saveItem looks the row up
 * by uid and hands off to insertItem or updateItem. Each of those repeats the lookup and returns
 * silently if the row's presence is not what it expects. Quantities are written as formatted text
 * and read back through BigDecimal.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkCaseProductItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.util.NumberUtils;

public class CaseProductItemDao {

    /**
     * Set in the constructor and replaced on every createTable call, so a handle returned later by
     * DatabaseHelper is used only after createTable runs again.
     */
    private SQLiteDatabase database;
    private static CaseProductItemDao instance;

    private CaseProductItemDao() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Synchronized so that two threads making the first call at the same time still share one
     * instance.
     */
    public static synchronized CaseProductItemDao getInstance() {
        if (instance == null) {
            instance = new CaseProductItemDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // queryItems reads columns by position (id 0, userId 1, uid 2 through
        // caseItemProductUnitUid 6), so adding or reordering columns here shifts those indexes.
        // UNIQUE(uid) makes a second row with the same uid fail, which is why insertItem checks
        // first.
        String sql = "CREATE TABLE IF NOT EXISTS caseproductitem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "caseProductUid INTEGER," +
                "caseItemProductUid INTEGER," +
                "caseItemProductQuantity decimal(10,5)," +
                "caseItemProductUnitUid INTEGER," +
                "UNIQUE(uid));";
        database.execSQL(sql);
        return true;

    }

    /**
     * Looks the uid up first and returns without deleting when no row matches. It shares the
     * instance lock with the other synchronized writers.
     */
    public synchronized void deleteItem(SdkCaseProductItem item) {
        String selection = "uid=?";
        String[] values = new String[]{item.getUid() + ""};

        ArrayList<SdkCaseProductItem> queryRes = queryItems(selection, values);
        int queryLength = queryRes.size();
        if (queryLength == 0) {
            return;
        }

        database.delete("caseproductitem", selection, values);
    }

    /**
     * Leaves the table unchanged when no row has this uid. Every mapped column is rewritten,
     * including uid, which keeps its value because it is also the match key.
     */
    public synchronized void updateItem(SdkCaseProductItem item) {
        String selection = "uid=?";
        String[] values = new String[]{item.getUid() + ""};

        ArrayList<SdkCaseProductItem> queryRes = queryItems(selection, values);
        int queryLength = queryRes.size();
        if (queryLength == 0) {
            return;
        }


        ContentValues cv = new ContentValues();
        cv.put("uid", item.getUid());
        cv.put("caseProductUid", item.getCaseProductUid());
        cv.put("caseItemProductUid", item.getCaseItemProductUid());
        // formatDefault output is stored as text and later parsed by new BigDecimal in queryItems,
        // so the formatted string must be something BigDecimal accepts.
        cv.put("caseItemProductQuantity", NumberUtils.formatDefault(item.getCaseItemProductQuantity()));
        cv.put("caseItemProductUnitUid", item.getCaseItemProductUnitUid());


        database.update("caseproductitem", cv, selection, values);
    }

    public synchronized void insertItem(SdkCaseProductItem item) {
        String selection = "uid=?";
        String[] values = new String[]{item.getUid() + ""};

        ArrayList<SdkCaseProductItem> queryRes = queryItems(selection, values);
        int queryLength = queryRes.size();
        // An existing row with this uid is never overwritten here; use saveItem or updateItem to
        // change it.
        if (queryLength > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("uid", item.getUid());
        cv.put("caseProductUid", item.getCaseProductUid());
        cv.put("caseItemProductUid", item.getCaseItemProductUid());
        cv.put("caseItemProductQuantity", NumberUtils.formatDefault(item.getCaseItemProductQuantity()));
        cv.put("caseItemProductUnitUid", item.getCaseItemProductUnitUid());

        database.insert("caseproductitem", null, cv);
    }

    /**
     * Upsert by uid. The lookup here and the lookup inside insertItem or updateItem run
     * separately, since this method is not synchronized.
     */
    public void saveItem(SdkCaseProductItem item) {
        String selection = "uid=?";
        String[] values = new String[]{item.getUid() + ""};
        ArrayList<SdkCaseProductItem> queryRes = queryItems(selection, values);

        if (queryRes.size() == 0) {
            insertItem(item);
        } else {
            updateItem(item);
        }
    }

    /**
     * Returns an empty list, never null, when nothing matches. A null selection lets SQLite return
     * every row, and columns 0 and 1 (id, userId) are not read.
     */
    public ArrayList<SdkCaseProductItem> queryItems(String selection, String[] values) {
        ArrayList<SdkCaseProductItem> ret = new ArrayList<SdkCaseProductItem>();
        Cursor cursor = database.query("caseproductitem", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(2);
                    long caseProductUid = cursor.getLong(3);
                    long caseItemProductUid = cursor.getLong(4);
                    // If the quantity column is NULL, getString returns null and this constructor
                    // throws.
                    BigDecimal caseItemProductQuantity = new BigDecimal(cursor.getString(5));
                    long caseItemProductUnitUid = cursor.getLong(6);

                    SdkCaseProductItem r = new SdkCaseProductItem();
                    r.setUid(uid);
                    r.setCaseProductUid(caseProductUid);
                    r.setCaseItemProductUid(caseItemProductUid);
                    r.setCaseItemProductQuantity(caseItemProductQuantity);
                    r.setCaseItemProductUnitUid(caseItemProductUnitUid);

                    ret.add(r);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return ret;
    }
}
