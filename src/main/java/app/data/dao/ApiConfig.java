package app.data.dao;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Database access for the table classes of this package that take their connection from here;
 * the connection itself is DatabaseHelper's.
 */
public final class ApiConfig {

    private ApiConfig() {
    }

    public static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase();
    }
}
