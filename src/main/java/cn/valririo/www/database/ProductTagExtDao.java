/*
 * Reads tag extension rows, which hold a tax percentage per productTagUid, from producttagext into
 * SyncProductTagExt objects through a shared lazily built instance. createTable re-reads the
 * database handle and ensures the table exists, and query returns the rows that match a caller's
 * selection.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductTagExt;
import app.log.Logger;
import app.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductTagExtDao {
    private static ProductTagExtDao instance;
    private SQLiteDatabase database;

    private ProductTagExtDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductTagExtDao getInstance() {
        if (instance == null) {
            instance = new ProductTagExtDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        // productTagUid is unique, so a tag has at most one row. taxPercent defaults to NULL when
        // an insert omits it.
        this.database.execSQL("CREATE TABLE IF NOT EXISTS producttagext (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INT(10),productTagUid BIGINT(19) NOT NULL,taxPercent DECIMAL(7,2) DEFAULT NULL,UNIQUE(productTagUid));");
        return true;
    }

    /**
     * A null selection returns every row. No match gives an empty list, and the cursor is closed
     * after reading.
     */
    public ArrayList<SyncProductTagExt> query(String selection, String[] values) {
        ArrayList<SyncProductTagExt> list = new ArrayList<>();
        Logger.debug("GGG database = " + this.database + ", tbname = producttagext, searchKeywords = " + selection + ", values = " + values);
        Cursor cursor = this.database.query("producttagext", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long productTagUid = cursor.getLong(2);
                    SyncProductTagExt syncProductTagExt = new SyncProductTagExt();
                    syncProductTagExt.setUserId(userId);
                    syncProductTagExt.setProductTagUid(productTagUid);
                    // A NULL tax stays null instead of becoming zero, so callers can tell a
                    // missing rate from a 0.00 rate. Stored values are read as text and parsed
                    // with NumberUtils.parseDecimal.
                    if (cursor.isNull(3)) {
                        syncProductTagExt.setTaxPercent(null);
                    } else {
                        syncProductTagExt.setTaxPercent(NumberUtils.parseDecimal(cursor.getString(3)));
                    }
                    list.add(syncProductTagExt);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    // ---- names other callers use for the methods above ----

    public ArrayList<SyncProductTagExt> queryTagExts(String selection, String[] values) {
        // Another name for query, giving the same result.
        return query(selection, values);
    }
}
