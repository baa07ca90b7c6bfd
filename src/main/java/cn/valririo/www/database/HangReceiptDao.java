package cn.valririo.www.database;

import android.content.ContentValues;

import app.json.JsonHelper;
import cn.valririo.www.mo.HangReceipt;

import com.google.gson.JsonObject;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Records of hung orders kept for the operation log (hangOrderRecord table): a cancelled order is
 * stored here, as it was, before its cancel record (operateDto) refers to it by uid; both are
 * uploaded later (uploadCount counts the attempts). The order is kept whole, products included,
 * as JSON.
 */
public class HangReceiptDao {

    public static final String TABLE = "hangOrderRecord";

    private static HangReceiptDao instance;

    private HangReceiptDao() {
    }

    public static synchronized HangReceiptDao getInstance() {
        if (instance == null) {
            instance = new HangReceiptDao();
        }
        return instance;
    }

    public boolean createTable() {
        DatabaseHolder.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE + "` ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` INTEGER, `sameId` INTEGER, `markNo` TEXT, "
                + "`datetime` TEXT, `cnt` INTEGER, `amount` DECIMAL(20,6), `cashierUid` INTEGER, `data` TEXT, "
                + "`uploadCount` INT DEFAULT '0', UNIQUE(`uid`));");
        return true;
    }

    /** Stores the order (a second insert of the same uid replaces the first). */
    public long insert(HangReceipt receipt) {
        ContentValues values = new ContentValues();
        values.put("uid", receipt.getUid());
        values.put("sameId", receipt.getSameId());
        values.put("markNo", receipt.getMarkNO());
        values.put("datetime", receipt.getDatetime());
        values.put("cnt", receipt.getCnt());
        values.put("amount", receipt.getAmount() == null ? null : receipt.getAmount().toPlainString());
        values.put("cashierUid", receipt.getCashierUid());
        JsonObject json = JsonHelper.getGson().toJsonTree(receipt).getAsJsonObject();
        values.put("data", json.toString());
        values.put("uploadCount", 0);
        return DatabaseHolder.getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
