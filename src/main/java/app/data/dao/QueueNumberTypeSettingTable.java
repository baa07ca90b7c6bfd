/*
 * Creates the queuenumbertypesetting table through a lazily created single instance. The table
 * holds one row per uid, with minimum and maximum people counts, a table count, a table prefix,
 * project fields and a type.
 */
package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

public class QueueNumberTypeSettingTable {
    private SQLiteDatabase db;

    private static QueueNumberTypeSettingTable instance;

    public static synchronized QueueNumberTypeSettingTable getInstance() {
        if (instance == null)
            instance = new QueueNumberTypeSettingTable();

        return instance;
    }

    private QueueNumberTypeSettingTable() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * 建表
     */
    public boolean createTable() {
        // Refreshes the handle from DatabaseHelper before the statement runs. IF NOT EXISTS makes
        // repeat calls leave an existing table unchanged, and true is returned unless execSQL
        // throws.
        db = DatabaseHelper.getDatabase();

        //create table if not exists
        String sql = "CREATE TABLE IF NOT EXISTS queuenumbertypesetting ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT,"
                + "uid INT,"
                + "minPeopleNumber INTEGER,"
                + "maxPeopleNumber INTEGER,"
                + "maxTableCount INTEGER,"
                + "tablePrefix TEXT,"
                + "projectName TEXT,"
                + "projectTime INT,"
                + "type INT(1),"
                + "UNIQUE(uid)"
                + ");";
        db.execSQL(sql);

        return true;
    }
}
