/*
 * Lazily creates one shared data-access object that builds the flow_request table. The table holds
 * one row per request, keyed by a unique uid, with times, remarks, a sent flag and a user id.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class FlowRequestDao {
    /**保存一个实例*/
    private static FlowRequestDao instance;

    private SQLiteDatabase database;

    private FlowRequestDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static synchronized FlowRequestDao getInstance() {
        if (instance == null) {
            instance = new FlowRequestDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Refreshes the connection so the table goes into the database DatabaseHolder returns now,
        // not the one captured by the constructor.
        database = DatabaseHolder.getDatabase();

        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS flow_request (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // 采购申请的UID
        sBuilder.append("uid INTEGER,");
        // 创建日期时间
        sBuilder.append("datetime TEXT,");
        // 备注
        sBuilder.append("remarks TEXT,");
        // 是否发送到服务器
        sBuilder.append("isSent INTEGER,");
        // 用户id
        sBuilder.append("userId INTEGER,");
        // 指定交货时间
        sBuilder.append("specifiedDeliveryTime TEXT,");
        // 指定到货时间
        sBuilder.append("specifiedArriveTime TEXT,");
        sBuilder.append("UNIQUE(uid));");

        String sql = sBuilder.toString();
        // IF NOT EXISTS leaves an existing table untouched, so columns added here never reach it;
        // true is returned once execSQL returns.
        database.execSQL(sql);
        return true;
    }
}
