/*
 * Creates the PointExchangeRule table on the database from DatabaseProvider, through one lazily
 * built instance whose getInstance is synchronized. No reads or writes are defined here:
 * createTable only issues the DDL and always returns true.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PointExchangeRuleDao {

    private SQLiteDatabase db;
    private static PointExchangeRuleDao instance;

    private PointExchangeRuleDao() {
        db = DatabaseProvider.getDatabase();
    }

    public static synchronized PointExchangeRuleDao getInstance() {
        if (instance == null) {
            instance = new PointExchangeRuleDao();
        }

        return instance;
    }

    public boolean createTable(){
        db = DatabaseProvider.getDatabase();
        // Backticks quote the column names for SQLite. Only uid is unique, so a uid can appear
        // once whatever its userId. Quantities are declared with three decimal places, and points
        // and money with two.
        db.execSQL("CREATE TABLE IF NOT EXISTS PointExchangeRule (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`userId` INT(10) NOT NULL," +
                "`uid` BIGINT(19) NOT NULL," +
                "`productUid` BIGINT(19) NOT NULL," +
                "`customerUserId` BIGINT(19) DEFAULT NULL," +
                "`customerCategoryUid` BIGINT(19) DEFAULT NULL," +
                "`quantity` DECIMAL(10,3) NOT NULL," +
                "`maxExchangeQuantity` DECIMAL(10,3) NOT NULL," +
                "`exchangedQuantity` DECIMAL(10,3) NOT NULL," +
                "`exchangeQuantityForCustromer` DECIMAL(10,3) NOT NULL," +
                "`requirePoint` DECIMAL(10,2) NOT NULL," +
                "`requireMoney` DECIMAL(10,2) NOT NULL," +
                "`remarks` VARCHAR(255) DEFAULT NULL," +
                "`beginDateTime` DATETIME DEFAULT NULL," +
                "`endDateTime` DATETIME DEFAULT NULL," +
                "UNIQUE(uid)" + ");");
        return true;
    }
}
