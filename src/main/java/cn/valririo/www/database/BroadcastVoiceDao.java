/*
 * Singleton that only creates the broadcastvoice table of local broadcast voice entries, one row
 * per voiceId. Each row has an added time, content text, an isSelect flag and a type. createTable
 * re-fetches the handle from DatabaseProvider first, and IF NOT EXISTS leaves an existing table as
 * it is.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class BroadcastVoiceDao {

    private static BroadcastVoiceDao instance;

    public static synchronized BroadcastVoiceDao getInstance() {
        if (instance == null) {
            instance = new BroadcastVoiceDao();
        }
        return instance;
    }

    private SQLiteDatabase database;

    private BroadcastVoiceDao() {
        this.database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();

        //本地播报语音
        String sql = "CREATE TABLE IF NOT EXISTS broadcastvoice ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "voiceId INTEGER,"
                + "addTime TEXT,"
                + "content TEXT,"
                + "isSelect INTEGER,"
                + "type INT(1),"
                + "UNIQUE(voiceId));";
        database.execSQL(sql);

        return true;
    }
}
