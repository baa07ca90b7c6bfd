/*
 * Creates the categorypointrule table, which holds at most one point rule per category uid,
 * through a lazily created shared instance. The class offers only getInstance and createTable.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class CategoryPointRuleDao {

    private static CategoryPointRuleDao instance = null;

    private SQLiteDatabase database;

    private CategoryPointRuleDao() {
        database = DatabaseHolder.getDatabase();
    }

    public synchronized static CategoryPointRuleDao getInstance() {
        if (instance == null) {
            instance = new CategoryPointRuleDao();
        }

        return instance;
    }

    /**
     * Rebinds to the holder's current database first. userId, categoryUid and ruleType are NOT
     * NULL and must be given on insert. fixedPoint and sellPricePercent default to NULL.
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS categorypointrule (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("userId INT(10) NOT NULL,");
        sql.append("categoryUid BIGINT(19) NOT NULL,");
        sql.append("ruleType INT(2) NOT NULL,");
        sql.append("fixedPoint DECIMAL(10,2) NULL DEFAULT NULL,");
        sql.append("sellPricePercent DECIMAL(5,2) NULL DEFAULT NULL,");
        // Allows one rule per category, because categoryUid is unique.
        sql.append("UNIQUE(categoryUid)");
        sql.append(");");
        database.execSQL(sql.toString());
        return true;
    }

}
