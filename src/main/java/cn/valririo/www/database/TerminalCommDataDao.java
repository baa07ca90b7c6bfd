/*
 * Singleton that only creates xmsmkCommData, the cashier terminal's shared record. It holds
 * merchant and terminal numbers, a signing public and private key pair, and the start and end of
 * the last handover as CHAR(14) text. Each terminalMerchants value may appear once. createTable
 * re-fetches the handle from DatabaseProvider first.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/*
    收银端通用数据保存信息
 */
public class TerminalCommDataDao {
    private static TerminalCommDataDao instance;

    public static synchronized TerminalCommDataDao getInstance() {
        if (instance == null) {
            instance = new TerminalCommDataDao();
        }

        return instance;
    }

    private SQLiteDatabase database;
    private TerminalCommDataDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS xmsmkCommData ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "terminalMerchants TEXT,"
                + "terminalNumber TEXT,"
                + "signPubKey TEXT DEFAULT NULL,"
                + "signPriKey TEXT DEFAULT NULL,"
                + "lastHandoverStartDatetime CHAR(14),"
                + "lastHandoverEndDatetime CHAR(14),"
                + "UNIQUE(terminalMerchants));";
        database.execSQL(sql);

        return true;
    }

}
