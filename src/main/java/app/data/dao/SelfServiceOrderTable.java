/*
 * Stores self-service scan orders locally, one row per order number, and reads them back newest
 * first. queryOrders and queryOrdersLimited build a cursor sorted by createTime descending and
 * pass it to parseOrders. parseOrders turns each row into a SyncSelfServiceOrder and closes the
 * cursor. deleteOrder removes an order by its orderNo.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 自助扫码订单
 *
 */

public class SelfServiceOrderTable {

    private static SelfServiceOrderTable instance;
    private SQLiteDatabase database;

    protected SelfServiceOrderTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static SelfServiceOrderTable getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql;
        // orderNo is unique, so at most one row exists for each order number.
        sql = "CREATE TABLE IF NOT EXISTS selfServiceOrder (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "orderNo TEXT,customerNumber TEXT,customerTel TEXT,customerName TEXT,peopleNum INTEGER,restaurantAreaName TEXT,restaurantTableName TEXT," +
                "comment TEXT,createTime TEXT,guiderUid INTEGER," +
                "status INT(2)," +
                "UNIQUE(orderNo));";

        database.execSQL(sql);

        return true;
    }

    /**
     * Returns the number of rows deleted, which is 0 or 1 because orderNo is unique.
     */
    public synchronized int deleteOrder(SyncSelfServiceOrder order) {
        return database.delete("selfServiceOrder", "orderNo=?", new String[]{order.getOrderNo()});
    }

    /**
     * Takes over the cursor it receives and closes it; a null cursor or an empty result yields an
     * empty list. Columns are read by position starting at 1, so the local id is never set on the
     * result.
     */
    private ArrayList<SyncSelfServiceOrder> parseOrders(Cursor cursor) {
        ArrayList<SyncSelfServiceOrder> orders = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String orderNo = cursor.getString(1);
                    String customerNumber = cursor.getString(2);
                    String customerTel = cursor.getString(3);
                    String customerName = cursor.getString(4);
                    int peopleNum = cursor.getInt(5);
                    String restaurantAreaName = cursor.getString(6);
                    String restaurantTableName = cursor.getString(7);
                    String comment = cursor.getString(8);
                    String createTime = cursor.getString(9);
                    long guiderUid = cursor.getLong(10);
                    int status = cursor.getInt(11);

                    SyncSelfServiceOrder order = new SyncSelfServiceOrder();
                    order.setOrderNo(orderNo);
                    order.setCustomerNumber(customerNumber);
                    order.setCustomerTel(customerTel);
                    order.setCustomerName(customerName);
                    order.setPeopleNum(peopleNum);
                    order.setRestaurantAreaName(restaurantAreaName);
                    order.setRestaurantTableName(restaurantTableName);
                    order.setComment(comment);
                    order.setCreateTime(createTime);
                    order.setGuiderUid(guiderUid);
                    order.setStatus(status);

                    orders.add(order);

                    cursor.moveToNext();
                }

            }

            cursor.close();
        }

        return orders;
    }

    public ArrayList<SyncSelfServiceOrder> queryOrders(String where, String[] values) {
        // createTime is stored as TEXT, so the descending order compares its values as text.
        Cursor cursor = database.query("selfServiceOrder", null, where, values, null, null, "createTime desc");
        return parseOrders(cursor);
    }

    public ArrayList<SyncSelfServiceOrder> queryOrdersLimited(String where, String[] values, int limit) {
        // The limit is passed as a string; for example, limit 5 returns the five rows that sort
        // highest by createTime.
        Cursor cursor = database.query("selfServiceOrder", null, where, values, null, null, "createTime desc", limit + "");
        return parseOrders(cursor);
    }
}
