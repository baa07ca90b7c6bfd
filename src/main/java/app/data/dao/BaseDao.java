package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Base of the table DAOs in this package. Subclasses set tableName and database (from
 * DatabaseHelper.getDatabase()) in their constructor and create their table in createTable,
 * which DatabaseHelper calls when the database is set up or upgraded.
 */
public abstract class BaseDao {

    protected String tableName;
    protected SQLiteDatabase database;

    /**
     * Creates the table if it does not exist yet.
     *
     * @return true when the statement ran
     */
    public abstract boolean createTable();

    public String getTableName() {
        return tableName;
    }
}
