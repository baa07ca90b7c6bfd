/*
 * Exposes the self-service order table through one lazily created shared instance, whose query and
 * delete pass straight to the inherited queryOrders and deleteOrder.
 */
package cn.valririo.www.database;

import app.data.dao.SelfServiceOrderTable;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import java.util.ArrayList;

/**
 * Self-service orders (selfServiceOrder table) under the name the order code uses.
 */
public class SelfServiceOrderDao extends SelfServiceOrderTable {

    private static SelfServiceOrderDao instance;

    protected SelfServiceOrderDao() {
        super();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the protected constructor
     * still lets a subclass build its own.
     */
    public static synchronized SelfServiceOrderDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderDao();
        }
        return instance;
    }

    public ArrayList<SyncSelfServiceOrder> query(String where, String[] values) {
        return queryOrders(where, values);
    }

    public int delete(SyncSelfServiceOrder order) {
        return deleteOrder(order);
    }
}
