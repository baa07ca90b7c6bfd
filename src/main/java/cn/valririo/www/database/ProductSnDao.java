/*
 * Keeps serial numbers per product in the productSn table, and reads and updates them. query maps
 * rows to SyncProductSN objects by column position. findBySn adds two filters: the state implied
 * by the current sale mode in RamState.sessionData, and the product's enableSn flag. updateState
 * rewrites the state of one serial number.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.app.RamState;
import app.log.Logger;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductSnDao {
    /**
     * 保存一个实例
     */
    private static ProductSnDao instance;

    private SQLiteDatabase database;

    private ProductSnDao() {
        database = DatabaseHolder.getDatabase();
    }

    /**
     * 返回一个实例对象
     */
    public static synchronized ProductSnDao getInstance() {
        if (instance == null) {
            instance = new ProductSnDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHolder.getDatabase();

        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS productSn (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sBuilder.append("userId INT(10),");
        sBuilder.append("productUid BIGINT(19) NOT NULL,");
        sBuilder.append("sn VARCHAR(32) NOT NULL,");
        sBuilder.append("state SMALLINT(1) NOT NULL,");
        sBuilder.append("createDateTime VARCHAR(32),");
        sBuilder.append("sysUpdateTime VARCHAR(32),");
        // SQLite identifiers are case-insensitive, so UNIQUE(SN) applies to the sn column: a
        // serial number can exist only once across all products.
        sBuilder.append("UNIQUE(SN));");

        String sql = sBuilder.toString();
        database.execSQL(sql);

        // Indexes productUid so queries that filter by product avoid a full table scan.
        sql = "CREATE INDEX IF NOT EXISTS `productUidIndex` ON `productSn` (`productUid`)";
        database.execSQL(sql);
        return true;
    }

    public ArrayList<SyncProductSN> query(String whereClause, String[] whereArgs) {
        ArrayList<SyncProductSN> r = new ArrayList<SyncProductSN>();
        Cursor cursor = database.query("productSn", null, whereClause,
                whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0, the id, is skipped; indexes 1 to 6 follow the createTable column
                    // order.
                    Integer userId = cursor.getInt(1);
                    Long productUid = cursor.getLong(2);
                    String sn = cursor.getString(3);
                    Integer state = cursor.getInt(4);
                    String createDateTime = cursor.getString(5);
                    String sysUpdateTime = cursor.getString(6);
                    SyncProductSN syncProductSN = new SyncProductSN();
                    syncProductSN.setUserId(userId);
                    syncProductSN.setProductUid(productUid);
                    syncProductSN.setSn(sn);
                    syncProductSN.setState(state);
                    syncProductSN.setCreateDateTime(createDateTime);
                    syncProductSN.setSysUpdateTime(sysUpdateTime);

                    r.add(syncProductSN);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return r;
    }

    /**
     * 按sn号查询启用了sn的商品序列号，状态取决于当前销售模式
     */
    public SyncProductSN findBySn(String sn) {
        // The state filter is 2 only when saleMode is 2 and exchangeMode is false, and 1 in every
        // other case; for example, saleMode 2 with exchangeMode true still looks for state 1. The
        // LEFT JOIN behaves like an inner join here. A serial number whose product has no
        // productcommonattribute row gets NULL for enableSn and fails the test.
        String sql = "select psn.* from productSn psn left join productcommonattribute pca on psn.productUid=pca.productUid where psn.sn=?"
                + " and psn.state=" + (RamState.sessionData.saleMode == 2 && !RamState.sessionData.exchangeMode ? 2 : 1) + " and pca.enableSn=1";
        SyncProductSN r = null;
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(sn)}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first matching row is read; no match or a null cursor leaves r null.
                cursor.moveToFirst();
                // psn.* keeps productSn's own column order, so these indexes match the ones in
                // query.
                int userId = cursor.getInt(1);
                long productUid = cursor.getLong(2);
                String sn2 = cursor.getString(3);
                int state = cursor.getInt(4);
                String createDateTime = cursor.getString(5);
                String sysUpdateTime = cursor.getString(6);
                Logger.log("pos", " ===productUid===", productUid, "===sn=", sn2);
                r = new SyncProductSN();
                r.setUserId(userId);
                r.setProductUid(productUid);
                r.setState(state);
                r.setSn(sn2);
                r.setCreateDateTime(createDateTime);
                r.setSysUpdateTime(sysUpdateTime);
            }
            cursor.close();
        }
        return r;
    }


    /**
     * 修改商品SN的状态
     */
    public void updateState(String sn, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // res is the number of rows changed; it is logged, not returned. Since sn is unique it is
        // 0 or 1, and 0 means the serial number was not found.
        int res = database.update("productSn", values, "sn=?", new String[]{sn});
        Logger.log("pos", "  editProductSnState res== ", res);
    }
}
