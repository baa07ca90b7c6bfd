/*
 * Stores customer point-exchange rules keyed by uid: a point amount, the money amount it exchanges
 * for, an exchange mode and an optional maximum percentage. A lazily built singleton holds the
 * database, and createTable makes the table if it is absent. queryAmounts reads matching rows into
 * SyncCustomerPointExchangeAmount objects, and query simply forwards to it.
 */
package app.data.dao;

import android.database.Cursor;

import app.log.Logger;
import app.util.NumberUtils;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分抵消金额
 *
 */

public class PointExchangeAmountTable {
    private static PointExchangeAmountTable instance;
    private SQLiteDatabase database;

    private PointExchangeAmountTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized PointExchangeAmountTable getInstance() {
        if(instance == null) {
            instance = new PointExchangeAmountTable();
        }
        return instance;
    }
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql;
        // pointExchangeAmount and amountToExchange are required, amountExchangeMode defaults to 0,
        // maxPercentage defaults to NULL, and uid is unique.
        sql = "CREATE TABLE IF NOT EXISTS CustomerPointExchangeAmount (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10),uid INTEGER,pointExchangeAmount DECIMAL(10,2) NOT NULL,amountToExchange DECIMAL(10,2) NOT NULL," +
                "amountExchangeMode TINYINT(2) DEFAULT 0," +
                "maxPercentage DECIMAL(10,2) DEFAULT NULL," +
                "UNIQUE(uid));";
        database.execSQL(sql);

        return true;
    }

    /**
     * selection is a WHERE clause whose ? marks are bound from values; null returns every
     * row. Columns are read by position with id (0) skipped, so the column order in createTable
     * must stay the same.
     */
    public List<SyncCustomerPointExchangeAmount> queryAmounts(String selection,
                                                     String[] values) {
        List<SyncCustomerPointExchangeAmount> amounts = new ArrayList<>();
        // Debug log of the query inputs; it does not change the result.
        Logger.printChunked("GGG database = " + database + ", tbname = " + "CustomerPointExchangeAmount" + ", searchKeywords = " + selection + ", values = " + values);
        Cursor cursor = database.query("CustomerPointExchangeAmount"
                , null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId =cursor.getInt(1);
                    long uid =cursor.getLong(2);
                    // Both amounts are read as text and converted by NumberUtils.parseDecimal, so
                    // they arrive as BigDecimal.
                    BigDecimal pointExchangeAmount = NumberUtils.parseDecimal(cursor.getString(3));
                    BigDecimal amountToExchange = NumberUtils.parseDecimal(cursor.getString(4));
                    // The mode stays null when the column is NULL, so callers can tell an absent
                    // mode from mode 0.
                    Integer amountExchangeMode = null;
                    if(!cursor.isNull(5)) {
                        amountExchangeMode =cursor.getInt(5);
                    }
                    // maxPercentage is likewise kept null for a NULL column and handed to
                    // parseDecimal as text.
                    String maxPercentage = null;
                    if(!cursor.isNull(6)) {
                        maxPercentage = cursor.getString(6);
                    }
                    SyncCustomerPointExchangeAmount syncCustomerPointExchangeAmount = new SyncCustomerPointExchangeAmount();
                    syncCustomerPointExchangeAmount.setUserId(userId);
                    syncCustomerPointExchangeAmount.setUid(uid);
                    syncCustomerPointExchangeAmount.setPointExchangeAmount(pointExchangeAmount);
                    syncCustomerPointExchangeAmount.setAmountToExchange(amountToExchange);
                    syncCustomerPointExchangeAmount.setAmountExchangeMode(amountExchangeMode);
                    syncCustomerPointExchangeAmount.setMaxPercentage(NumberUtils.parseDecimal(maxPercentage));
                    amounts.add(syncCustomerPointExchangeAmount);

                    cursor.moveToNext();
                }

            }
            cursor.close();
        }

        return amounts;
    }

    public List<SyncCustomerPointExchangeAmount> query(String selection, String[] values) {
        return queryAmounts(selection, values);
    }
}
