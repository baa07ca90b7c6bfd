package app.data.dao;

import cn.valririo.www.vo.SdkCashierAuth;
import java.util.ArrayList;

/**
 * DAO of the cashierauth table; rows are read as SdkCashierAuth.
 */
public class CashierAuthDao extends EntityTableDao<SdkCashierAuth> {

    private static CashierAuthDao instance;

    private CashierAuthDao() {
        super("cashierauth", SdkCashierAuth.class);
    }

    public static synchronized CashierAuthDao getInstance() {
        if (instance == null) {
            instance = new CashierAuthDao();
        }
        return instance;
    }
}
