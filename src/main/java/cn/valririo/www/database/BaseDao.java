package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Subclasses get the holder's database once, when each instance is built.
 */
public abstract class BaseDao {

    protected String tableName;
    protected SQLiteDatabase database;

    protected BaseDao() {
        database = DatabaseHolder.getDatabase();
    }

    /** Creates this DAO's table when it does not exist yet; true once the table is there. */
    public abstract boolean createTable();
}
