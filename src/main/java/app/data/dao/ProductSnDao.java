/*
 * Keeps product serial numbers in the productSn table, one row per sn, with an index on productUid
 * for lookups by product. updateState changes one serial's state and logs how many rows it
 * touched. queryProductSns maps any selection into SyncProductSN objects. querySnByCode returns
 * one serial only when its state fits the current sale mode and its product has serial tracking
 * enabled. Nothing here inserts rows.
 */
package app.data.dao;

import android.content.ContentValues;

import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.app.RamState;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import app.log.Logger;

public class ProductSnDao {

    private SQLiteDatabase database;
    private static ProductSnDao instance;

    private ProductSnDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ProductSnDao getInstance() {
        if (instance == null) {
            instance = new ProductSnDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(SN) refers to the sn column, since SQLite column names are case-insensitive.
        // Column positions 1 through 6 are what both query methods read.
        String sql = "CREATE TABLE IF NOT EXISTS productSn (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(10)," +
                "productUid BIGINT(19) NOT NULL," +
                "sn VARCHAR(32) NOT NULL," +
                "state SMALLINT(1) NOT NULL," +
                "createDateTime VARCHAR(32)," +
                "sysUpdateTime VARCHAR(32)," +
                "UNIQUE(SN));";
        database.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `productUidIndex` ON `productSn` (`productUid`)";
        database.execSQL(sql);

        return true;
    }


    /**
     * An unknown sn updates zero rows, which is only logged. No error is raised.
     */
    public void updateState(String sn, int state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        String condition = "sn=?";
        String[] args = new String[]{sn};
        int updateCount = database.update("productSn", cv, condition, args);
        Logger.printConcatenated("chl", "  editProductSnState res== ", updateCount);
    }

    /**
     * Returns an empty list when nothing matches. A null selection lets SQLite return every row.
     */
    public ArrayList<SyncProductSN> queryProductSns(String selection, String[] values) {
        ArrayList<SyncProductSN> ret = new ArrayList<SyncProductSN>();
        Cursor cursor = database.query("productSn", null, selection, values, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Integer userId = cursor.getInt(1);
                    Long productUid = cursor.getLong(2);
                    String sn = cursor.getString(3);
                    Integer state = cursor.getInt(4);
                    String createDateTime = cursor.getString(5);
                    String sysUpdateTime = cursor.getString(6);

                    SyncProductSN productSn = new SyncProductSN();
                    productSn.setUserId(userId);
                    productSn.setProductUid(productUid);
                    productSn.setSn(sn);
                    productSn.setState(state);
                    productSn.setCreateDateTime(createDateTime);
                    productSn.setSysUpdateTime(sysUpdateTime);
                    ret.add(productSn);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return ret;
    }

    public SyncProductSN querySnByCode(String code) {
        SyncProductSN productSN = null;
        Cursor cursor;
        String securityCode = code;
        // The state filter depends on session state: saleMode 2 accepts only state 2, and any
        // other mode accepts only state 1. The LEFT JOIN acts as an inner join because
        // pca.enableSn=1 sits in the WHERE clause, so a serial whose product has no
        // productcommonattribute row is excluded.
        String sql = "select psn.* from productSn psn left join productcommonattribute pca on psn.productUid=pca.productUid where psn.sn=?" + " and psn.state=" + (RamState.sessionData.saleMode == 2 ? 2 : 1) + " and pca.enableSn=1";
        cursor = database.rawQuery(sql, new String[]{securityCode}, null);

        if (cursor != null) {
            // Returns null when nothing matches. When there is a match, only the first row is
            // read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // psn.* is selected, so these positions are the productSn column order from
                // createTable.
                Integer userId = cursor.getInt(1);
                Long productUid = cursor.getLong(2);
                String sn = cursor.getString(3);
                Integer state = cursor.getInt(4);
                String createDateTime = cursor.getString(5);
                String sysUpdateTime = cursor.getString(6);

                Logger.printConcatenated("chl", " ===productUid===", productUid, "===sn=", sn);

                productSN = new SyncProductSN();
                productSN.setUserId(userId);
                productSN.setProductUid(productUid);
                productSN.setState(state);
                productSN.setSn(sn);
                productSN.setCreateDateTime(createDateTime);
                productSN.setSysUpdateTime(sysUpdateTime);
            }
            cursor.close();
        }
        return productSN;
    }
}
