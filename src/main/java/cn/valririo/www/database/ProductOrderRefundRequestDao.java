/*
 * Creates the productOrderRefundRequest table and reads its rows back as
 * SyncProductOrderRefundRequest objects. query passes the filter to the database and keeps only
 * the newest row by createDateTime. It then hands the cursor to parseCursor, which maps columns by
 * position and closes the cursor. That position mapping depends on the column order written in
 * createTable.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SyncProductOrderRefundRequest;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络订单退单申请数据库操作类
 */
public class ProductOrderRefundRequestDao {
    private static ProductOrderRefundRequestDao instance; // 保存一个实例

    private SQLiteDatabase database;

    private ProductOrderRefundRequestDao() {
        database = DatabaseHolder.getDatabase();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ProductOrderRefundRequestDao getInstance() {
        if (instance == null) {
            instance = new ProductOrderRefundRequestDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHolder.getDatabase();
        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS productOrderRefundRequest (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sBuilder.append("uid bigint(19),");
        sBuilder.append("productOrderId int(10) NOT NULL,");
        sBuilder.append("productOrderUserId int(10) NOT NULL,");
        sBuilder.append("state smallint(1) NOT NULL DEFAULT '0',");
        sBuilder.append("comment varchar(250) DEFAULT NULL,");
        sBuilder.append("createDateTime datetime NOT NULL,");
        sBuilder.append("updateDateTime datetime NOT NULL,");
        // Each uid appears at most once; a duplicate insert fails under default conflict handling.
        sBuilder.append("UNIQUE(uid));");

        String sql = sBuilder.toString();
        database.execSQL(sql);
        return true;
    }

    /**
     * Whatever whereClause and whereArgs select, the descending order plus limit "1" leave at most
     * one element: the row with the greatest createDateTime. With a null whereClause that is the
     * newest row in the whole table.
     */
    public List<SyncProductOrderRefundRequest> query(String whereClause, String[] whereArgs) {
        Cursor cursor = database.query("productOrderRefundRequest", null, whereClause, whereArgs, null, null, "createDateTime desc", "1");
        return parseCursor(cursor);
    }

    private List<SyncProductOrderRefundRequest> parseCursor(Cursor cursor) {
        List<SyncProductOrderRefundRequest> requests = new ArrayList<>();
        // A null cursor or an empty result gives an empty list, never null.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0 is the autoincrement id and is skipped. Indexes 1 to 7 follow the
                    // column order in createTable, so inserting a column earlier in that order
                    // shifts every read here.
                    long uid = cursor.getLong(1);
                    long productOrderId = cursor.getLong(2);
                    long productOrderUserId = cursor.getLong(3);
                    int state = cursor.getInt(4);
                    String comment = cursor.getString(5);
                    String createDateTime = cursor.getString(6);
                    String updateDateTime = cursor.getString(7);

                    SyncProductOrderRefundRequest r = new SyncProductOrderRefundRequest();
                    r.setUid(uid);
                    r.setProductOrderId(productOrderId);
                    r.setProductOrderUserId(productOrderUserId);
                    r.setState(state);
                    r.setComment(comment);
                    r.setCreateDateTime(createDateTime);
                    r.setUpdateDateTime(updateDateTime);

                    requests.add(r);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return requests;
    }
}
