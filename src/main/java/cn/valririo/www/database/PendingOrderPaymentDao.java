/*
 * Persists pending-order payments in the pendingorderpayment table and rebuilds them from it.
 * toContentValues writes amounts as text through NumberUtils.formatDecimal, and queryPayments
 * reads every column back by position. savePayment picks insert or update after checking for a row
 * with the same uid and userId. query and insert at the end forward to queryPayments and
 * insertPayment.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import app.util.NumberUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the pendingorderpayment table, one shared instance. Rows are looked up and
 * updated by uid and userId; the table enforces uniqueness on (uid, userId).
 */
public class PendingOrderPaymentDao {

    private static PendingOrderPaymentDao sInstance;

    /**
     * Taken from DatabaseProvider in the constructor and taken again whenever createTable runs.
     */
    private SQLiteDatabase db;

    protected PendingOrderPaymentDao() {
        db = DatabaseProvider.getDatabase();
    }

    public static synchronized PendingOrderPaymentDao getInstance() {
        if (sInstance == null) {
            sInstance = new PendingOrderPaymentDao();
        }

        return sInstance;
    }

    /**
     * 建立数据库表
     *
     * @return true 建表成功
     */
    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // The column order here fixes the indexes queryPayments reads. IF NOT EXISTS leaves an
        // existing table unchanged, so a column added here does not reach it. The column is
        // spelled extenalOrderNo, and every read and write in this class uses that spelling.
        db.execSQL("CREATE TABLE IF NOT EXISTS pendingorderpayment (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(11)," +
                "uid INTEGER," +
                "pendingOrderUid bigint(20)," +
                "payMethodCode int(11)," +
                "payMethod varchar(50)," +
                "payMethodCaption varchar(50)," +
                "localOrderNo varchar(50) DEFAULT NULL," +
                "paymentId varchar(50) DEFAULT NULL," +
                "extenalOrderNo varchar(50) DEFAULT NULL," +
                "code varchar(50) DEFAULT NULL," +
                "otherDatas varchar(50) DEFAULT NULL," +
                "amount decimal(10,4) NOT NULL," +
                "changeAmount decimal(10,4) DEFAULT NULL," +
                "createdDateTime TEXT," +
                "UNIQUE(uid, userId)" +
                ");");
        return true;
    }

    /**
     * 查詢售單支付
     * @param selection
     */
    public ArrayList<PendingOrderPayment> queryPayments(String selection, String[] selectionArgs) {
        ArrayList<PendingOrderPayment> payments = new ArrayList<>();
        Cursor cursor = db.query("pendingorderpayment", null,
                selection,
                selectionArgs,
                null, null, null);
        if (cursor == null) {
            return payments;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Indexes 0 to 14 match the column order in createTable.
                int id = cursor.getInt(0);
                int userId = cursor.getInt(1);
                long uid = cursor.getLong(2);
                long pendingOrderUid = cursor.getLong(3);
                int payMethodCode = cursor.getInt(4);
                String payMethod = cursor.getString(5);
                String payMethodCaption = cursor.getString(6);
                String localOrderNo = cursor.getString(7);
                String paymentId = cursor.getString(8);
                String extenalOrderNo = cursor.getString(9);
                String code = cursor.getString(10);
                String otherDatas = cursor.getString(11);
                // Amounts are stored as text by NumberUtils.formatDecimal and parsed back here.
                BigDecimal amount = NumberUtils.parseDecimal(cursor.getString(12));
                BigDecimal changeAmount = NumberUtils.parseDecimal(cursor.getString(13));
                String createdDateTime = cursor.getString(14);

                PendingOrderPayment pendingOrderPayment = new PendingOrderPayment();
                pendingOrderPayment.setId(id);
                pendingOrderPayment.setUserId(userId);
                pendingOrderPayment.setUid(uid);
                pendingOrderPayment.setPendingOrderUid(pendingOrderUid);
                pendingOrderPayment.setPayMethodCode(payMethodCode);
                pendingOrderPayment.setPayMethod(payMethod);
                pendingOrderPayment.setPayMethodCaption(payMethodCaption);
                pendingOrderPayment.setLocalOrderNo(localOrderNo);

                pendingOrderPayment.setPaymentId(paymentId);
                pendingOrderPayment.setExtenalOrderNo(extenalOrderNo);
                pendingOrderPayment.setCode(code);
                pendingOrderPayment.setOtherDatas(otherDatas);
                pendingOrderPayment.setAmount(amount);
                pendingOrderPayment.setChangeAmount(changeAmount);
                pendingOrderPayment.setCreatedDateTime(createdDateTime);

                payments.add(pendingOrderPayment);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return payments;
    }

    /**
     * 保存售單支付
     * @param payment
     */
    public void savePayment(PendingOrderPayment payment) {
        List<PendingOrderPayment> payments = queryPayments("uid=? AND userId=?", new String[]{payment.getUid() + "", payment.getUserId() + ""});
        if (payments.size() == 0) {
            insertPayment(payment);
        } else {
            updatePayment(payment);
        }
    }

    /**
     * Returns the row id that db.insert reports. id is left out of the values, so AUTOINCREMENT
     * supplies it.
     */
    public long insertPayment(PendingOrderPayment payment) {
        ContentValues values = toContentValues(payment);

        return db.insert("pendingorderpayment", null, values);
    }

    /**
     * Rewrites every column except id on the row matching uid and userId. When no row matches,
     * nothing is written.
     */
    public void updatePayment(PendingOrderPayment payment) {
        ContentValues values = toContentValues(payment);

        db.update("pendingorderpayment", values, "uid=? AND userId=?", new String[]{payment.getUid() + "", payment.getUserId() + ""});
    }

    /**
     * Shared by insertPayment and updatePayment so that both write the same set of columns. id is
     * never included.
     */
    private ContentValues toContentValues(PendingOrderPayment payment) {
        ContentValues values = new ContentValues();
        values.put("userId", payment.getUserId());
        values.put("uid", payment.getUid());
        values.put("pendingOrderUid", payment.getPendingOrderUid());
        values.put("payMethodCode", payment.getPayMethodCode());
        values.put("payMethod", payment.getPayMethod());
        values.put("payMethodCaption", payment.getPayMethodCaption());
        values.put("localOrderNo", payment.getLocalOrderNo());
        values.put("paymentId", payment.getPaymentId());
        values.put("extenalOrderNo", payment.getExtenalOrderNo());
        values.put("code", payment.getCode());
        values.put("otherDatas", payment.getOtherDatas());
        values.put("amount", NumberUtils.formatDecimal(payment.getAmount()));
        values.put("changeAmount", NumberUtils.formatDecimal(payment.getChangeAmount()));
        values.put("createdDateTime", payment.getCreatedDateTime());
        return values;
    }

    /**
     * 保存售单支付
     * @param pendingOrderPayments
     */
    public void savePayments(List<PendingOrderPayment> pendingOrderPayments) {
        for (PendingOrderPayment payment: pendingOrderPayments) {
            savePayment(payment);
        }
    }

    /**
     * 删除售单支付
     * @param selection
     * @param selectionargs
     */
    public void deletePayments(String selection, String[] selectionargs) {
        // A null selection deletes every payment, the same as deleteAllData.
        db.delete("pendingorderpayment", selection, selectionargs);
    }

    public void deleteAllData() {
        db.delete("pendingorderpayment", null, null);
    }

    // ---- the names the hang-order code calls these operations by

    public ArrayList<PendingOrderPayment> query(String selection, String[] selectionArgs) {
        return queryPayments(selection, selectionArgs);
    }

    public long insert(PendingOrderPayment payment) {
        return insertPayment(payment);
    }
}
