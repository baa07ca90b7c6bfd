/*
 * Creates the prepaidcardrule table of prepaid card rules, each identified by uid: face amount,
 * deposit, selling price, validity window, an enable flag and a datetime.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PrepaidCardRuleDb {

    private static PrepaidCardRuleDb instance;
    private SQLiteDatabase database;

    private PrepaidCardRuleDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized PrepaidCardRuleDb getInstance() {
        if (instance == null) {
            instance = new PrepaidCardRuleDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS prepaidcardrule (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("userId INTEGER,");
        sb.append("uid INTEGER,");
        sb.append("name TEXT,");
        sb.append("cardAmount decimal(10,5),");
        sb.append("depositAmount decimal(10,5),");
        sb.append("sellPrice decimal(10,5),");
        sb.append("beginDateTime TEXT,");
        sb.append("endDateTime TEXT,");
        // A rule inserted without an enable value is enabled by default.
        sb.append("enable INTEGER DEFAULT 1,");
        sb.append("datetime TEXT,");
        // Each rule uid can appear only once. An existing table is left as it is, columns
        // included.
        sb.append("UNIQUE(uid));");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }
}
