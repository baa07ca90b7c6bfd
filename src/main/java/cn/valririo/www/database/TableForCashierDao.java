/*
 * Stores which restaurant tables the logged-in cashier handles, as one row per cashier and table
 * pair. saveTables builds those rows from the picked tables, then in one transaction deletes the
 * cashier's old rows and inserts the new ones.
 */
package cn.valririo.www.database;

import app.data.dao.EntityTableDao;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.RestaurantTableForCashier;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The restaurant tables each cashier is in charge of (restaurantTableForCashier table), as the
 * cashier picks them on this device.
 */
public class TableForCashierDao extends EntityTableDao<RestaurantTableForCashier> {

    private static TableForCashierDao instance;

    private TableForCashierDao() {
        super("restaurantTableForCashier", RestaurantTableForCashier.class);
    }

    public static synchronized TableForCashierDao getInstance() {
        if (instance == null) {
            instance = new TableForCashierDao();
        }
        return instance;
    }

    /** Makes the tables the logged-in cashier's whole set (null or empty clears it). */
    public void saveTables(List<SdkRestaurantTable> tables) {
        // Read from the shared RamState, so a cashier must be logged in before this is called.
        long cashierUid = RamState.cashierData.getLoginCashier().getUid();
        List<RestaurantTableForCashier> rows = new ArrayList<>();
        if (tables != null) {
            for (SdkRestaurantTable t : tables) {
                RestaurantTableForCashier row = new RestaurantTableForCashier();
                row.setCashierUid(cashierUid);
                row.setTableUid(t.getUid());
                rows.add(row);
            }
        }
        SQLiteDatabase db = db();
        // If delete or insertAll throws, endTransaction runs without setTransactionSuccessful and
        // the delete is rolled back, leaving the cashier's old set in place.
        db.beginTransaction();
        try {
            delete("cashierUid=?", new String[]{String.valueOf(cashierUid)});
            insertAll(rows);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
