/*
 * Stores how many points redeem one unit of each product and returns them as BalanceRecord
 * objects, with the product uid in sequence and the point value in balance. A singleton holds the
 * database, createTable makes the table if it is absent, and queryPointExchangeProducts runs a
 * selection supplied by the caller.
 */
package app.data.dao;

import android.database.Cursor;

import app.checkout.promotion.BalanceRecord;
import app.log.Logger;
import app.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PointExchangeProductTable {
    private static PointExchangeProductTable instance;
    private SQLiteDatabase database;

    private PointExchangeProductTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized PointExchangeProductTable getInstance() {
        if (instance == null) {
            instance = new PointExchangeProductTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        // Uniqueness covers productUid together with the point value, so one product can have
        // several rows with different values, and each becomes its own record.
        sql.append("CREATE TABLE IF NOT EXISTS CustomerPointExchangeProduct (id INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("userId INT(10) NOT NULL,productUid INT(19) NOT NULL,pointExchangeOneProduct DECIMAL(10,2),")
            .append("UNIQUE(productUid, pointExchangeOneProduct));");

        database.execSQL(sql.toString());

        return true;
    }

    /**
     * selection binds its ? marks from values, and null returns every row. id and userId are
     * skipped, and productUid and pointExchangeOneProduct are read by position as columns 2 and 3,
     * so the column order in createTable must hold.
     */
    public ArrayList<BalanceRecord> queryPointExchangeProducts(String selection,
                                                      String[] values) {
        ArrayList<BalanceRecord> balanceRecords = new ArrayList<>();
        Logger.printChunked("GGG database = " + database + ", tbname = " + "CustomerPointExchangeProduct" + ", searchKeywords = " + selection + ", values = " + values);
        Cursor cursor = database.query("CustomerPointExchangeProduct"
                , null, selection, values, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long productUid =cursor.getLong(2);
                    BigDecimal pointExchangeOneProduct = NumberUtils.parseDecimal(cursor.getString(3));

                    BalanceRecord balance = new BalanceRecord();
                    balance.setSequence(productUid);
                    balance.setBalance(pointExchangeOneProduct);

                    balanceRecords.add(balance);

                    cursor.moveToNext();
                }

            }
            cursor.close();
        }

        return balanceRecords;
    }
}
