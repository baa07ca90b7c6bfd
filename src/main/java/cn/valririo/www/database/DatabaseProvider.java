package cn.valririo.www.database;

import app.data.dao.DatabaseHelper;
import cn.valririo.www.app.ManagerApp;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Opening and access of the app's database for the login screens and the DAOs of this package.
 * The connection lives in app.data.dao.DatabaseHelper; this class hands the calls on to it.
 */
public class DatabaseProvider {

    /** Time of the last sync; 0 makes the next sync a full one. */
    public static long lastSyncTime;

    private DatabaseProvider() {
    }

    public static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase();
    }

    /** Opens (creating if needed) the database file of the app. */
    public static void initDatabase() {
        DatabaseHelper.initDatabase(ManagerApp.getInstance());
    }

    /** Brings the opened database to the current schema: upgrades tables and creates missing ones. */
    public static void openDatabase() {
        DatabaseHelper.upgradeDatabase();
    }

    /** Writes the schema version into the database. */
    public static void setSyncMode(int version) {
        DatabaseHelper.setDatabaseVersion(version);
    }
}
