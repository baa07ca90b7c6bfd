/*
 * Supplies the single EntityTableDao for paymentswitch. The constructor is private, so getInstance
 * is the only way to reach it.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPayMethodSwitch;
import java.util.ArrayList;

/**
 * DAO of the paymentswitch table; rows are read as SyncPayMethodSwitch.
 */
public class PaymentSwitchDao extends EntityTableDao<SyncPayMethodSwitch> {

    private static PaymentSwitchDao instance;

    private PaymentSwitchDao() {
        super("paymentswitch", SyncPayMethodSwitch.class);
    }

    /**
     * Synchronized, so two threads arriving first cannot each create their own instance.
     */
    public static synchronized PaymentSwitchDao getInstance() {
        if (instance == null) {
            instance = new PaymentSwitchDao();
        }
        return instance;
    }
}
