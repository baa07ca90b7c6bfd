/*
 * Gives the third-party payment table one lazily created shared instance whose query and insert
 * forward to the inherited queryPayments and insertPayment.
 */
package cn.valririo.www.database;

import app.data.dao.ThirdPartyPaymentTable;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import java.util.ArrayList;

/**
 * Third-party payment records of tickets (thirdPartyPayment table) under the name the selling code uses.
 */
public class ThirdPartyPaymentDao extends ThirdPartyPaymentTable {

    private static ThirdPartyPaymentDao instance;

    protected ThirdPartyPaymentDao() {
        super();
    }

    /**
     * Synchronized so two threads asking at the same moment still get the same instance.
     */
    public static synchronized ThirdPartyPaymentDao getInstance() {
        if (instance == null) {
            instance = new ThirdPartyPaymentDao();
        }
        return instance;
    }

    public ArrayList<SdkThirdPartyPayment> query(String selection, String[] selectionArgs) {
        return queryPayments(selection, selectionArgs);
    }

    public void insert(SdkThirdPartyPayment payment) {
        insertPayment(payment);
    }
}
