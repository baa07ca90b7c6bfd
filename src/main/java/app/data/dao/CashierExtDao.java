/*
 * Single shared DAO of the cashierExt table, whose rows EntityTableDao maps to SyncCashierExt
 * objects.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCashierExt;
import java.util.ArrayList;

/**
 * DAO of the cashierExt table; rows are read as SyncCashierExt.
 */
public class CashierExtDao extends EntityTableDao<SyncCashierExt> {

    private static CashierExtDao instance;

    private CashierExtDao() {
        super("cashierExt", SyncCashierExt.class);
    }

    /**
     * Creates the instance on the first call; synchronized so it is built only once.
     */
    public static synchronized CashierExtDao getInstance() {
        if (instance == null) {
            instance = new CashierExtDao();
        }
        return instance;
    }
}
