/*
 * Holds only the promotion-gift table definition: getInstance gives the single instance, and
 * createTable builds the promotiongift table, with uid unique, on the database taken from
 * ApiConfig.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionGiftDao {

    private SQLiteDatabase db;
    private static PromotionGiftDao instance;

    synchronized public static PromotionGiftDao getInstance() {
        if(null == instance) {
            instance = new PromotionGiftDao();
        }
        return instance;
    }

    private PromotionGiftDao(){
        db = ApiConfig.getDatabase();
    }

    public boolean createTable() {
        db = ApiConfig.getDatabase();
        // IF NOT EXISTS makes repeated calls harmless, but an existing table keeps its old columns
        // even if this definition changes.
        db.execSQL("CREATE TABLE IF NOT EXISTS promotiongift ("+
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "uid INTEGER," +

                "userId INTEGER," +
                "promotionRuleUid INTEGER," +

                "basketProductsAndCount TEXT," +
                "giftProductsAndCount TEXT," +
                "basketProductOptionQuantity INT(10) DEFAULT NULL," +
                "giftProductOptionQuantity INT(10) DEFAULT NULL," +

                "basketSelectionAndCount TEXT," +
                "giftSelectionAndCount TEXT," +
                "limitTimes INT(10) DEFAULT NULL," +
                "UNIQUE(uid));");
        return true;
    }
}
