/*
 * Creates the promotionproductredemptiongroup table. Each group, identified by uid, ties a
 * promotion rule to a required total amount and a redemption price, with an optional coupon,
 * product-selection rule, usage limit and two flags.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionRedemptionGroupDb {

    private static PromotionRedemptionGroupDb instance;
    private SQLiteDatabase database;

    private PromotionRedemptionGroupDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized PromotionRedemptionGroupDb getInstance() {
        if (instance == null) {
            instance = new PromotionRedemptionGroupDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS promotionproductredemptiongroup (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // Because userId, uid, requireTotalAmount and redemptionPrice are NOT NULL, any insert
        // that leaves one of them out fails.
        sb.append("userId INT(10) NOT NULL,");
        sb.append("uid BIGINT(19) NOT NULL,");
        sb.append("promotionRuleUid BIGINT(19),");
        sb.append("requireTotalAmount DECIMAL(10,2) NOT NULL,");
        sb.append("redemptionPrice DECIMAL(10,2) NOT NULL,");
        sb.append("promotionCouponUid BIGINT(19),");
        sb.append("enjoyCustomerDiscount TINYINT(2) DEFAULT 0,");
        sb.append("promotionProductSelectionRuleUid BIGINT(19),");
        // limitTimes defaults to NULL, while enjoyCustomerDiscount and isWholeMulti default to 0.
        sb.append("limitTimes INT(10) DEFAULT NULL,");
        sb.append("isWholeMulti TINYINT(2) DEFAULT 0,");
        sb.append("UNIQUE(uid));");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }
}
