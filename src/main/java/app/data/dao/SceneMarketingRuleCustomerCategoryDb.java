/*
 * Creates a link table between scene marketing rules and customer categories. Each link holds the
 * user id and uid of both sides, plus its own unique uid.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SceneMarketingRuleCustomerCategoryDb {

    private static SceneMarketingRuleCustomerCategoryDb instance;
    private SQLiteDatabase database;

    private SceneMarketingRuleCustomerCategoryDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized SceneMarketingRuleCustomerCategoryDb getInstance() {
        if (instance == null) {
            instance = new SceneMarketingRuleCustomerCategoryDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS SceneMarketingRuleCustomerCategory (");
        // SQLite accepts backtick-quoted identifiers, so the columns are named without the
        // backticks.
        sb.append("`id` INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("`uid` BIGINT(19) NOT NULL,");
        sb.append("`ruleUserId` INT(10) NOT NULL,");
        sb.append("`ruleUid` BIGINT(19) NOT NULL,");
        sb.append("`customerUserId` INT(10) NOT NULL,");
        sb.append("`customerCategoryUid` BIGINT(19) NOT NULL,");
        // Every column except id is NOT NULL, so each link has to carry all five values.
        sb.append("UNIQUE(uid));");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }
}
