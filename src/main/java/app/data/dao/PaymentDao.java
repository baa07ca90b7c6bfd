/*
 * Stores the payments of a ticket in a "payment" table keyed by ticket serial number and pay
 * method, and reads them back as SdkTicketPayment objects. The database and tableName fields come
 * from BaseDao and are set in the constructor. Writes replace any existing row with the same
 * serial number and pay method, so saving a payment twice keeps one row.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.valririo.www.vo.SdkTicketPayment;

import app.log.Logger;
import app.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PaymentDao extends BaseDao {
    private static PaymentDao instance;

    private PaymentDao() {
        database = DatabaseHelper.getDatabase();
        // tableName is set for the BaseDao side; the methods in this class still use the literal
        // "payment".
        tableName = "payment";
    }

    public static synchronized PaymentDao getInstance() {
        if (instance == null) {
            instance = new PaymentDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(sn, payMethod) is what makes the CONFLICT_REPLACE insert below overwrite a row
        // instead of adding a second one.
        final String paymentDaoSql = "CREATE TABLE IF NOT EXISTS payment (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "payMethod TEXT," +
                "amount DECIMAL(10,9)," +
                "sn TEXT," +
                "payMethodCode INT," +
                "payName TEXT," +
                "couponFee DECIMAL(10,5)," +
                "UNIQUE(sn, payMethod)" +
                ");";
        database.execSQL(paymentDaoSql);
        return true;
    }

    public synchronized void insert(SdkTicketPayment payment, String sn) {
        ContentValues paymentValue = new ContentValues();
        paymentValue.put("payMethod", payment.getPayMethod());
        // The amount is stored as a plain string, so a BigDecimal such as 1E+2 is written as
        // "100"; getAmount must return a value here.
        paymentValue.put("amount", payment.getAmount().toPlainString());
        paymentValue.put("sn", sn);
        paymentValue.put("payMethodCode", payment.getPayMethodCode());
        paymentValue.put("payName", payment.getName());
        // The coupon fee is formatted through NumberUtils to five decimals, matching the
        // DECIMAL(10,5) column.
        paymentValue.put("couponFee", NumberUtils.formatFiveDecimals(payment.getCouponFee()));
        // On a clash, REPLACE deletes the old row and inserts a new one, so the replaced payment
        // gets a new id and moves to the end of the id order used by query.
        database.insertWithOnConflict("payment", null, paymentValue, SQLiteDatabase.CONFLICT_REPLACE);

    }

    public ArrayList<SdkTicketPayment> query(String where, String[] args) {
        ArrayList<SdkTicketPayment> result = new ArrayList<>();
        SdkTicketPayment payment;

        Logger.printChunked("GGG database = " + database + ", tbname = payment, searchKeywords = " + where
                + ", values = " + args);
        // Ordered by id ascending, which is the order the rows were written.
        Cursor cursor = database.query("payment", null, where, args, null, null, "id asc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // sn at index 3 is not read back, so the returned objects carry no serial
                    // number; callers select by it in where.
                    String payMethod = cursor.getString(1);
                    BigDecimal amount = NumberUtils.parseDecimal(cursor.getString(2));
                    int payMethodCode = cursor.getInt(4);
                    String name = cursor.getString(5);
                    BigDecimal couponFee = NumberUtils.parseDecimal(cursor.getString(6));

                    payment = new SdkTicketPayment();
                    payment.setPayMethod(payMethod);
                    payment.setAmount(amount);
                    payment.setPayMethodCode(payMethodCode);
                    payment.setName(name);
                    payment.setCouponFee(couponFee);

                    result.add(payment);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return result;
    }

    public ArrayList<SdkTicketPayment> queryPayments(String where, String[] args) {
        // Alias that passes its arguments to query unchanged.
        return query(where, args);
    }
}
