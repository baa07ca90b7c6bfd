package app.data.dao;

import cn.valririo.www.database.PendingOrderPaymentDao;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;

import java.util.ArrayList;
import java.util.List;

/**
 * Payments of the pending (hung / table) orders, pendingorderpayment table, under the name the
 * order managers use; storage is cn.valririo.www.database.PendingOrderPaymentDao.
 */
public class OrderPaymentDao extends PendingOrderPaymentDao {

    private static OrderPaymentDao instance;

    protected OrderPaymentDao() {
        super();
    }

    public static synchronized OrderPaymentDao getInstance() {
        if (instance == null) {
            instance = new OrderPaymentDao();
        }
        return instance;
    }

    public ArrayList<PendingOrderPayment> queryList(String selection, String[] selectionArgs) {
        return queryPayments(selection, selectionArgs);
    }

    /** @return the row id, -1 on failure */
    public long insert(PendingOrderPayment payment) {
        return insertPayment(payment);
    }

    public void insertAll(List<PendingOrderPayment> payments) {
        savePayments(payments);
    }

    public void deleteWhere(String selection, String[] selectionArgs) {
        deletePayments(selection, selectionArgs);
    }

    public void clearAll() {
        deleteAllData();
    }
}
