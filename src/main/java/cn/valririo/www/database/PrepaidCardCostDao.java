/*
 * Records prepaid-card costs in the prepaidcardcost table, one row per sn and uid pair. saveCost
 * writes a cost only when queryCosts finds no row with the same sn and uid, and insert forwards to
 * it, so a repeated cost is dropped rather than updated. queryCosts rebuilds PrepaidCardCost
 * objects with amount and balance parsed back from their stored text.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.log.Logger;
import app.util.NumberUtils;
import cn.valririo.www.vo.PrepaidCardCost;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PrepaidCardCostDao {

    private static PrepaidCardCostDao sInstance;
    private SQLiteDatabase db;

    private PrepaidCardCostDao() {
        db = DatabaseProvider.getDatabase();
    }

    public static synchronized PrepaidCardCostDao getInstance() {
        if (sInstance == null) {
            sInstance = new PrepaidCardCostDao();
        }

        return sInstance;
    }

    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // UNIQUE(sn, uid) covers the same pair that saveCost checks before inserting.
        db.execSQL("CREATE TABLE IF NOT EXISTS prepaidcardcost (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "amount DECIMAL(10,9)," +
                "sn TEXT," +
                "cardNumber TEXT," +
                "balance DECIMAL(10,9)," +
                "UNIQUE(sn, uid)" +
                ");");
        return true;
    }

    /**
     * 保存
     *
     * @param prepaidCardCost
     */
    public synchronized void saveCost(PrepaidCardCost prepaidCardCost) {
        ArrayList<PrepaidCardCost> costs = queryCosts("sn=? AND uid=?", new String[]{prepaidCardCost.getSn(), prepaidCardCost.getUid() + ""});
        if (costs.size() > 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", prepaidCardCost.getUid());
        // toPlainString keeps the number out of exponent form, so a value such as 1E+3 is stored
        // as 1000.
        values.put("amount", prepaidCardCost.getAmount().toPlainString());
        values.put("sn", prepaidCardCost.getSn());
        values.put("cardNumber", prepaidCardCost.getCardNumber());
        values.put("balance", prepaidCardCost.getBalance().toPlainString());
        db.insert("prepaidcardcost", null, values);
    }

    /**
     * 查询
     *
     * @param selection
     */
    public ArrayList<PrepaidCardCost> queryCosts(String selection, String[] selectionArgs) {
        ArrayList<PrepaidCardCost> costs = new ArrayList<>();
        Logger.info("GGG database = " + db + ", tbname = prepaidcardcost, searchKeywords = " + selection + ", values = " + selectionArgs);
        Cursor cursor = db.query("prepaidcardcost", null,
                selection,
                selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(1);
                    BigDecimal amount = NumberUtils.parseDecimal(cursor.getString(2));
                    String sn = cursor.getString(3);

                    String cardNumber = cursor.getString(4);
                    BigDecimal balance = NumberUtils.parseDecimal(cursor.getString(5));

                    PrepaidCardCost cost = new PrepaidCardCost();
                    cost.setUid(uid);
                    cost.setAmount(amount);
                    cost.setSn(sn);
                    cost.setCardNumber(cardNumber);
                    cost.setBalance(balance);

                    costs.add(cost);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return costs;
    }

    // ---- names other callers use for the methods above ----

    public ArrayList<PrepaidCardCost> queryPrepaidCardCosts(String selection, String[] selectionArgs) {
        return queryCosts(selection, selectionArgs);
    }

    /**
     * Goes through saveCost, so an sn and uid pair that already exists is left as it is and
     * nothing new is written.
     */
    public void insert(PrepaidCardCost prepaidCardCost) {
        saveCost(prepaidCardCost);
    }
}
