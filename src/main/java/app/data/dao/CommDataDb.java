/*
 * Creates the xmsmkCommData table, which holds terminal-level data: merchant and terminal
 * identifiers, a signing key pair, and the start and end times of the last shift handover.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class CommDataDb {

    private static CommDataDb instance;
    private SQLiteDatabase database;

    private CommDataDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized CommDataDb getInstance() {
        if (instance == null) {
            instance = new CommDataDb();
        }
        return instance;
    }


    public boolean createTable() {
        // Refreshes the cached handle first, so the table goes into the database ApiConfig returns
        // at this moment.
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS xmsmkCommData (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("terminalMerchants TEXT,");
        sb.append("terminalNumber TEXT,");
        sb.append("signPubKey TEXT DEFAULT NULL,");
        sb.append("signPriKey TEXT DEFAULT NULL,");
        sb.append("lastHandoverStartDatetime CHAR(14),");//上次交接班开始时间
        sb.append("lastHandoverEndDatetime CHAR(14),");//上次交接班结束时间
        // Allows one row per terminalMerchants value. Running this again is a no-op once the table
        // exists.
        sb.append("UNIQUE(terminalMerchants));");
        String sql = sb.toString();
        database.execSQL(sql);
        return true;
    }
}
