/*
 * Creates the promotionrulecustomercategory table, which links a promotion rule to a customer
 * category, with each row keyed by a unique uid. The lazily built singleton offers only table
 * creation.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionRuleCustomerCategoryTable {
    private static PromotionRuleCustomerCategoryTable instance;
    private SQLiteDatabase database;
    private PromotionRuleCustomerCategoryTable() {
        database = DatabaseHelper.getDatabase();
    }
    public static synchronized PromotionRuleCustomerCategoryTable getInstance() {
        if(instance == null) {
            instance = new  PromotionRuleCustomerCategoryTable();
        }
        return instance;
    }
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql;
        // Every column apart from id is NOT NULL, so an insert must supply uid, both user ids, the
        // rule uid and the category uid.
        sql = "CREATE TABLE IF NOT EXISTS promotionrulecustomercategory (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER NOT NULL,ruleUserId INT(10) NOT NULL,ruleUid INTEGER NOT NULL,customerUserId INT(10) NOT NULL,customerCategoryUid INTEGER NOT NULL," +
                "UNIQUE(uid));"
                ;
        database.execSQL(sql);
        return true;
    }
}
