/*
 * Keeps third-party payment records in the thirdPartyPayment table, with the writers matching rows
 * on the pair of sn and payUid. Both insertPayment and updatePayment first look the pair up with
 * queryPayments. Insert only adds a pair not yet stored, and update only rewrites a pair that is.
 * Both are synchronized on the single instance, so one call's lookup and write never interleave
 * with another insert or update.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.log.Logger;

import cn.valririo.www.mo.SdkThirdPartyPayment;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyPaymentTable {
    private SQLiteDatabase db;

    private static ThirdPartyPaymentTable instance;

    public static synchronized ThirdPartyPaymentTable getInstance() {
        if (instance == null)
            instance = new ThirdPartyPaymentTable();

        return instance;
    }

    /**
     * Declared protected rather than private, so the class can be subclassed, but getInstance
     * still creates a plain ThirdPartyPaymentTable.
     */
    protected ThirdPartyPaymentTable() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * 建表
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();

        //create table if not exists
        String sql = "CREATE TABLE IF NOT EXISTS thirdPartyPayment ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sn TEXT,"
                + "payUid TEXT,"
                + "reserve1 TEXT DEFAULT '',"
                + "reserve2 TEXT DEFAULT '',"
                + "status INTEGER DEFAULT '0',"
                + "UNIQUE(sn, payUid, reserve1, reserve2)"
                + ");";
        // The UNIQUE constraint spans all four text columns, while the methods below match rows on
        // sn and payUid alone.
        db.execSQL(sql);

        return true;
    }

    /**
     * 更新支付
     */
    public synchronized void updatePayment(SdkThirdPartyPayment payment) {
        // Does nothing when no row has this sn and payUid. Otherwise each row with the pair is
        // overwritten with all five values, so reserve1, reserve2 and status can all change here.
        // Both keys are bound as text built with + "".
        List<SdkThirdPartyPayment> sdkThirdPartyPaymentList = queryPayments("sn=? AND payUid=?",
                new String[]{payment.getSn() + "", payment.getPayUid() + ""});

        if (sdkThirdPartyPaymentList.size() == 0) {
            return;
        }

        ContentValues paymentCV = new ContentValues();
        paymentCV.put("sn", payment.getSn());
        paymentCV.put("payUid", payment.getPayUid());
        paymentCV.put("reserve1", payment.getReserve1());
        paymentCV.put("reserve2", payment.getReserve2());
        paymentCV.put("status", payment.getStatus());

        db.update("thirdPartyPayment", paymentCV, "sn=? AND payUid=?", new String[]{payment.getSn() + "", payment.getPayUid() + ""});
    }

    /**
     * 插入支付
     */
    public synchronized void insertPayment(SdkThirdPartyPayment payment) {
        // Adds the payment only when no row has its sn and payUid. For example, a second call with
        // the same pair but new reserve or status values is ignored, and updatePayment handles
        // that case.
        List<SdkThirdPartyPayment> sdkThirdPartyPaymentList = queryPayments("sn=? AND payUid=?",
                new String[]{payment.getSn() + "", payment.getPayUid() + ""});

        if (sdkThirdPartyPaymentList.size() > 0) {
            return;
        }

        ContentValues paymentCV = new ContentValues();
        paymentCV.put("sn", payment.getSn());
        paymentCV.put("payUid", payment.getPayUid());
        paymentCV.put("reserve1", payment.getReserve1());
        paymentCV.put("reserve2", payment.getReserve2());
        paymentCV.put("status", payment.getStatus());

        db.insert("thirdPartyPayment", null, paymentCV);
    }

    /**
     * 查询支付
     */
    public ArrayList<SdkThirdPartyPayment> queryPayments(String selection, String[] values) {
        // A null selection returns every payment. Columns 1 to 5 are read by position after the id
        // at index 0, the cursor is closed before returning, and no match gives an empty list.
        ArrayList<SdkThirdPartyPayment> sdkThirdPartyPayments = new ArrayList<>();

        Logger.printChunked("GGG database = " + db + ", tbname = thirdPartyPayment, searchKeywords = " + selection + ", values = " + values);

        Cursor c = db.query("thirdPartyPayment", null, selection, values, null, null,
                null);

        if (c != null) {
            if (c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String sn = c.getString(1);
                    String payUid = c.getString(2);
                    String reserve1 = c.getString(3);
                    String reserve2 = c.getString(4);
                    int status = c.getInt(5);
                    SdkThirdPartyPayment sdkThirdPartyPayment = new SdkThirdPartyPayment();

                    sdkThirdPartyPayment.setSn(sn);
                    sdkThirdPartyPayment.setPayUid(payUid);
                    sdkThirdPartyPayment.setReserve1(reserve1);
                    sdkThirdPartyPayment.setReserve2(reserve2);
                    sdkThirdPartyPayment.setStatus(status);

                    sdkThirdPartyPayments.add(sdkThirdPartyPayment);
                }
            }
            c.close();
        }

        return sdkThirdPartyPayments;
    }
}
