package cn.valririo.www.database;

import app.data.dao.DatabaseHelper;
import cn.garravan.valririo.sync.entity.Entity;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

/**
 * Static access to the app's one database for the DAOs of this package. The connection and the
 * table helpers live in app.data.dao.DatabaseHelper; this class hands every call on to it.
 */
public class DatabaseHolder {

    /**
     * Sync entity classes whose tables take part in the next sync. It is the same list object as
     * DatabaseHelper.registeredEntities.
     */
    public static final List<Class<? extends Entity>> syncEntityClasses = DatabaseHelper.registeredEntities;

    /** The same list as syncEntityClasses (the manual sync screen fills it). */
    public static final List<Class<? extends Entity>> syncClasses = DatabaseHelper.registeredEntities;

    /**
     * Sync version stored by DbUpgrader once it has registered entity classes; 0 asks the next
     * sync to start from scratch for those tables.
     */
    public static long syncVersion = 0L;

    private DatabaseHolder() {
    }

    public static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase();
    }

    /**
     * Adds the column when the table exists and lacks it. type and defaultValue are pasted into
     * the SQL as given, e.g. ("cate", "isCounting", "INTEGER", "'0'").
     */
    public static boolean addColumn(String tableName, String columnName, String type, String defaultValue) {
        return DatabaseHelper.addColumnIfMissing(tableName, columnName, type, defaultValue);
    }

    /**
     * Registers the sync entity so its table is filled by the next sync (the table itself is
     * created by the matching Dao's createTable).
     */
    public static void createTable(Class<? extends Entity> entityClass) {
        DatabaseHelper.registerEntity(entityClass);
    }

    public static boolean tableExists(String tableName) {
        return DatabaseHelper.tableExists(tableName);
    }

    public static void dropTable(String tableName) {
        DatabaseHelper.dropTable(tableName);
    }

    /** Number of rows of the table matching the where clause; a null clause counts all rows. */
    public static long countRows(String table, String whereClause, String[] whereArgs) {
        return DatabaseHelper.countRows(table, whereClause, whereArgs);
    }

    public static long count(String table, String whereClause, String[] whereArgs) {
        return countRows(table, whereClause, whereArgs);
    }

    public static long queryCount(String table, String whereClause, String[] whereArgs) {
        return countRows(table, whereClause, whereArgs);
    }

    /**
     * Number of rows of the table matching the where clause (callers use it to see whether work,
     * e.g. product_check rows of a plan, is already stored).
     */
    public static long update(String table, String whereClause, String[] whereArgs) {
        return countRows(table, whereClause, whereArgs);
    }

    /** Clears the ticket tables on logout when no ticket is waiting to be sent. */
    public static void clearAll() {
        DatabaseHelper.clearTicketData();
    }

    public static void clearDatabase() {
        DatabaseHelper.clearTicketData();
    }

    /**
     * After an account's data was cleared: drops all data tables and creates them again empty.
     */
    public static void recreateDatabase() {
        DatabaseHelper.dropAllTables();
        DatabaseHelper.upgradeDatabase();
    }
}
