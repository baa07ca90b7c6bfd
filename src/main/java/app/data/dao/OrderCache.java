package app.data.dao;

import android.content.ContentValues;

import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.ArrayList;

/**
 * Web / takeout orders kept on the device (takeoutorder table), one row per order with its
 * items, payments and other nested data stored as JSON columns. The order's id is the row key,
 * so saving an order again replaces its row.
 */
public class OrderCache extends EntityTableDao<ProductOrderAndItems> {

    private static OrderCache instance;

    protected OrderCache() {
        super("takeoutorder", ProductOrderAndItems.class, true);
    }

    public static synchronized OrderCache getInstance() {
        if (instance == null) {
            instance = new OrderCache();
        }
        return instance;
    }

    /** Columns added by earlier upgrades (DbUpgrader), kept for tables created fresh. */
    @Override
    protected String[][] extraColumnDefs() {
        return new String[][]{{"rewardPoint", "DECIMAL(10,5)"}, {"sourceType", "TEXT"},
                {"businessType", "TEXT"}, {"discountInfo", "TEXT"}, {"downgraded", "INTEGER"},
                {"orderRemindCount", "INTEGER"}, {"activityFeePlatFormPart", "TEXT"},
                {"activityFeeShopPart", "TEXT"}, {"productOrderPayInfoRefundLogList", "TEXT"},
                {"subscribeHangReceipt", "SMALLINT(2) DEFAULT 0"}};
    }

    // ---- reads ----

    /** Orders matching the selection, newest first, at most limit (0: no limit). */
    public ArrayList<ProductOrderAndItems> query(String selection, String[] selectionArgs, int limit) {
        return readAll(db().query(tableName, null, selection, selectionArgs, null, null, "id DESC",
                limit > 0 ? String.valueOf(limit) : null));
    }

    public ArrayList<ProductOrderAndItems> queryOrders(String selection, String[] selectionArgs, int limit) {
        return query(selection, selectionArgs, limit);
    }

    public ArrayList<ProductOrderAndItems> queryOrderItems(String selection, String[] selectionArgs, int limit) {
        return query(selection, selectionArgs, limit);
    }

    public ProductOrderAndItems findByOrderNo(String orderNo) {
        // a ticket not from a web order has no order number, and no order matches NULL
        if (orderNo == null) {
            return null;
        }
        ArrayList<ProductOrderAndItems> list = query("orderNo=?", new String[]{orderNo}, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public ProductOrderAndItems findByWebOrderNo(String webOrderNo) {
        return findByOrderNo(webOrderNo);
    }

    public ProductOrderAndItems queryByOrderNo(String orderNo) {
        return findByOrderNo(orderNo);
    }

    public int count(String selection, String[] selectionArgs) {
        return (int) countRows(selection, selectionArgs);
    }

    public int countByWhere(String selection, String[] selectionArgs) {
        return count(selection, selectionArgs);
    }

    public int countOrdersByQuery(String selection, String[] selectionArgs) {
        return count(selection, selectionArgs);
    }

    // ---- writes ----

    /**
     * Stores an order as the server sent it, replacing the stored one with the same order number,
     * and tells what it is to this device: 1, new (not stored before); 0, known but its state
     * changed (e.g. cancelled); -1, known with the same state.
     */
    public int saveOrder(ProductOrderAndItems order) {
        ProductOrderAndItems stored = order.getOrderNo() == null ? null : findByOrderNo(order.getOrderNo());
        if (stored == null) {
            insert(order);
            return 1;
        }
        boolean stateChanged = !java.util.Objects.equals(stored.getState(), order.getState());
        db().beginTransaction();
        try {
            delete("orderNo=?", new String[]{order.getOrderNo()});
            insert(order);
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
        return stateChanged ? 0 : -1;
    }

    /** What a pushed order is to the order lists: see saveOrder, which stores it. */
    public int getActionCode(ProductOrderAndItems order) {
        return saveOrder(order);
    }

    /** Whether a pushed order is to be processed automatically (1), handled as changed (0) or left (-1); see saveOrder. */
    public int getAutoProcessFlag(ProductOrderAndItems order) {
        return saveOrder(order);
    }

    /**
     * The platform (orderSource, e.g. MEITUAN_WAIMAI) and the platform's serial (orderSourceSn) of
     * the stored order with this number, as {orderSource, orderSourceSn}; both null when it is not
     * stored.
     */
    public String[] queryOrderSource(String orderNo) {
        String[] result = new String[2];
        // a ticket not from a web order has no order number, and no order matches NULL
        if (orderNo == null) {
            return result;
        }
        android.database.Cursor c = db().query(tableName, new String[]{"orderSource", "orderSourceSn"},
                "orderNo=?", new String[]{orderNo}, null, null, "id DESC", "1");
        try {
            if (c.moveToFirst()) {
                result[0] = c.isNull(0) ? null : c.getString(0);
                result[1] = c.isNull(1) ? null : c.getString(1);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Same as queryOrderSource. */
    public String[] splitMarkNo(String orderNo) {
        return queryOrderSource(orderNo);
    }

    /** Rewrites the stored order with the same id. */
    public int update(ProductOrderAndItems order) {
        return update(order, "id=?", new String[]{String.valueOf(order.getId())});
    }

    public int updateOrder(ProductOrderAndItems order) {
        return update(order);
    }

    public int updateState(long orderId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        return db().update(tableName, values, "id=?", new String[]{String.valueOf(orderId)});
    }

    public int updateOrderState(String orderNo, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        return db().update(tableName, values, "orderNo=?", new String[]{orderNo});
    }

    public int updateOrderComment(long orderId, String comment) {
        ContentValues values = new ContentValues();
        values.put("comment", comment);
        return db().update(tableName, values, "id=?", new String[]{String.valueOf(orderId)});
    }
}
