package cn.valririo.www.database;

import app.data.dao.EntityTableDao;
import cn.valririo.www.vo.SdkCashier;
import java.util.ArrayList;

/**
 * Cashiers (cashier table) under the name the wholesale screens use; same table as app.data.dao.CashierDao.
 */
public class TableSdkCashier extends EntityTableDao<SdkCashier> {

    private static TableSdkCashier instance;

    private TableSdkCashier() {
        super("cashier", SdkCashier.class);
    }

    public static synchronized TableSdkCashier getInstance() {
        if (instance == null) {
            instance = new TableSdkCashier();
        }
        return instance;
    }

    /** Cashiers matching the selection; the arguments may be given one by one or as an array. */
    @Override
    public ArrayList<SdkCashier> query(String selection, String... selectionArgs) {
        return super.query(selection, selectionArgs);
    }

    public ArrayList<SdkCashier> searchDatas(String selection, String[] selectionArgs) {
        return super.query(selection, selectionArgs);
    }
}
