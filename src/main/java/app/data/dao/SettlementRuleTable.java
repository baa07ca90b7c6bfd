/*
 * Creates the settlementrule table, one row per uid with a discount name, discount type and
 * forUserId, through a lazily created single instance.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SettlementRuleTable {
    private SQLiteDatabase db;

    private static SettlementRuleTable instance;

    public static synchronized SettlementRuleTable getInstance() {
        if (instance == null)
            instance = new SettlementRuleTable();

        return instance;
    }

    private SettlementRuleTable() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * 建表
     */
    public boolean createTable() {
        // Takes the current handle from DatabaseHelper. IF NOT EXISTS keeps an existing table, and
        // true comes back unless execSQL throws.
        db = DatabaseHelper.getDatabase();

        //create table if not exists
        String sql = "CREATE TABLE IF NOT EXISTS settlementrule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "discountName VARCHAR(255),"
                + "discountType VARCHAR(255),"
                + "forUserId INTEGER,"
                + "UNIQUE(uid)"
                + ");";
        db.execSQL(sql);

        return true;
    }
}
