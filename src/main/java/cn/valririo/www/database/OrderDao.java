package cn.valririo.www.database;

import app.data.dao.OrderCache;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.ArrayList;

/**
 * Web / takeout orders (takeoutorder table) under the name the web-order screens use; storage
 * and queries are app.data.dao.OrderCache's.
 */
public class OrderDao extends OrderCache {

    private static OrderDao instance;

    protected OrderDao() {
        super();
    }

    public static synchronized OrderDao getInstance() {
        if (instance == null) {
            instance = new OrderDao();
        }
        return instance;
    }

    public ProductOrderAndItems queryByWebOrderNo(String webOrderNo) {
        return findByOrderNo(webOrderNo);
    }

    public ArrayList<ProductOrderAndItems> searchOrders(String selection, String[] selectionArgs, int limit) {
        return query(selection, selectionArgs, limit);
    }

    public int countOrders(String selection, String[] selectionArgs) {
        return count(selection, selectionArgs);
    }

    /** Sets the state of the order with this row id (the int id the web-order screens hold). */
    public int updateState(int orderId, int state) {
        return updateState((long) orderId, state);
    }

    /** Sets the state of the order with this order number. */
    public int updateState(String orderNo, int state) {
        return updateOrderState(orderNo, state);
    }

    public int updateComment(long orderId, String comment) {
        return updateOrderComment(orderId, comment);
    }
}
