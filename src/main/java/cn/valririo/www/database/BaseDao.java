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
}
