package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * DAO of a table with no record class in the app: the subclass gives the table name and its
 * column definitions. Every such table has "id INTEGER PRIMARY KEY AUTOINCREMENT", userId and
 * uid (UNIQUE, so a row saved again with a known uid replaces the old one), like the tables the
 * data sync fills. Rows are read through cursors.
 */
public abstract class ColumnsTableDao extends BaseDao {

    private final String columns;

    /**
     * @param columns further column definitions, e.g. "`productUid` INTEGER, `name` TEXT"; may
     *                be empty
     */
    protected ColumnsTableDao(String tableName, String columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    protected SQLiteDatabase db() {
        database = DatabaseHelper.getDatabase();
        return database;
    }

    @Override
    public boolean createTable() {
        db().execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userId` INTEGER, `uid` INTEGER"
                + (columns.isEmpty() ? "" : ", " + columns)
                + ", UNIQUE(`uid`));");
        return true;
    }

    /** Rows matching the selection; the caller closes the cursor. */
    public Cursor queryCursor(String selection, String[] selectionArgs, String orderBy) {
        return db().query(tableName, null, selection, selectionArgs, null, null, orderBy);
    }

    public long countRows(String selection, String[] selectionArgs) {
        return DatabaseHelper.countRows(tableName, selection, selectionArgs);
    }

    /** Inserts the row, replacing the row with the same uid. */
    public long insert(ContentValues values) {
        return db().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(tableName, values, whereClause, whereArgs);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return db().delete(tableName, whereClause, whereArgs);
    }

    public void clearData() {
        db().delete(tableName, null, null);
    }
}
