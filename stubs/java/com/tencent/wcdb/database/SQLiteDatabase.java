/*
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase (com.tencent.wcdb:wcdb-android).
 * The real class loads the native libwcdb.so in its static initialiser, which only exists for
 * Android ABIs, so it cannot run on the JVM/Robolectric. This facade hands every call on to the
 * platform android.database.sqlite.SQLiteDatabase (which Robolectric runs).
 *
 * Encryption is not available: the password passed to openOrCreateDatabase is ignored and the
 * file is written in plain SQLite format. SQLCipher's "ATTACH DATABASE ... KEY '...'" is accepted
 * (the KEY clause is dropped) and "SELECT sqlcipher_export(...)" (see DatabaseUtils) copies schema
 * and rows from the attached database, so the app's plain-to-encrypted migration still moves data.
 */
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;
import android.os.CancellationSignal;
import android.util.Log;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.CursorWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SQLiteDatabase {

    private static final String TAG = "WCDB.SQLiteDatabase";

    public static final int CONFLICT_ROLLBACK = android.database.sqlite.SQLiteDatabase.CONFLICT_ROLLBACK;
    public static final int CONFLICT_ABORT = android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT;
    public static final int CONFLICT_FAIL = android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;

    private static final Pattern ATTACH_WITH_KEY = Pattern.compile(
            "(?is)^\\s*(ATTACH\\s+(?:DATABASE\\s+)?.+?\\s+AS\\s+\\S+?)\\s+KEY\\s+(?:'(?:[^']|'')*'|\\S+)\\s*;?\\s*$");

    /**
     * Used by WCDB to build cursors. The stand-in always builds platform cursors wrapped as
     * com.tencent.wcdb.Cursor, so a factory passed in is not called.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    // ---- opening ----

    /**
     * Opens (creating if needed) the database file at path. password and cipher are ignored by the
     * stand-in: the file is plain SQLite.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, byte[] password,
                                                      SQLiteCipherSpec cipher, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, CursorFactory factory) {
        return openOrCreateDatabase(path, null, null, factory);
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, CursorFactory factory) {
        return openOrCreateDatabase(file.getPath(), null, null, factory);
    }

    /** The platform database this facade hands on to. */
    public android.database.sqlite.SQLiteDatabase getPlatformDatabase() {
        return db;
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    public String getPath() {
        return db.getPath();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    /** Sets the locale for LOCALIZED collation; a failure is logged, not thrown. */
    public void setLocale(Locale locale) {
        try {
            db.setLocale(locale);
        } catch (RuntimeException e) {
            Log.w(TAG, "setLocale(" + locale + ") failed", e);
        }
    }

    // ---- transactions ----

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void beginTransactionNonExclusive() {
        db.beginTransactionNonExclusive();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    // ---- statements ----

    public void execSQL(String sql) {
        db.execSQL(dropCipherKey(sql));
    }

    public void execSQL(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            execSQL(sql);
        } else {
            db.execSQL(dropCipherKey(sql), bindArgs);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replaceOrThrow(table, nullColumnHack, initialValues);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
                                     int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause,
                                    String[] whereArgs, int conflictAlgorithm) {
        return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    // ---- queries ----

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return CursorWrapper.wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return CursorWrapper.wrap(db.query(table, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit));
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
        return CursorWrapper.wrap(db.query(distinct, table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit));
    }

    /**
     * As in WCDB, the arguments may be of any type: String values are bound as text, whole numbers
     * as integers, other numbers as reals, byte[] as blobs, Boolean as 1/0 and null as NULL.
     */
    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        return rawQuery(sql, selectionArgs, null);
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs, CancellationSignal cancellationSignal) {
        if (selectionArgs == null || selectionArgs instanceof String[] && !hasNull(selectionArgs)) {
            return CursorWrapper.wrap(db.rawQuery(sql, (String[]) selectionArgs, cancellationSignal));
        }
        final Object[] args = selectionArgs.clone();
        android.database.sqlite.SQLiteDatabase.CursorFactory binder =
                new android.database.sqlite.SQLiteDatabase.CursorFactory() {
                    @Override
                    public android.database.Cursor newCursor(android.database.sqlite.SQLiteDatabase database,
                                                             SQLiteCursorDriver driver, String editTable,
                                                             SQLiteQuery query) {
                        bindTyped(query, args);
                        return new android.database.sqlite.SQLiteCursor(driver, editTable, query);
                    }
                };
        return CursorWrapper.wrap(db.rawQueryWithFactory(binder, sql, null, null, cancellationSignal));
    }

    private static boolean hasNull(Object[] args) {
        for (Object a : args) {
            if (a == null) {
                return true;
            }
        }
        return false;
    }

    private static void bindTyped(SQLiteQuery query, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            int index = i + 1;
            if (a == null) {
                query.bindNull(index);
            } else if (a instanceof byte[]) {
                query.bindBlob(index, (byte[]) a);
            } else if (a instanceof Float || a instanceof Double) {
                query.bindDouble(index, ((Number) a).doubleValue());
            } else if (a instanceof Number) {
                query.bindLong(index, ((Number) a).longValue());
            } else if (a instanceof Boolean) {
                query.bindLong(index, ((Boolean) a) ? 1 : 0);
            } else {
                query.bindString(index, a.toString());
            }
        }
    }

    // ---- SQLCipher emulation ----

    /** Drops SQLCipher's KEY clause from an ATTACH statement; other SQL is returned unchanged. */
    private static String dropCipherKey(String sql) {
        if (sql == null) {
            return null;
        }
        Matcher m = ATTACH_WITH_KEY.matcher(sql);
        return m.matches() ? m.group(1) : sql;
    }

    /**
     * Emulates SQLCipher's sqlcipher_export(to, from): creates every table of the attached
     * database "from" in "to" (only "main" can be the target here) and copies its rows, then
     * recreates indexes, views and triggers.
     */
    public void sqlcipherExport(String to, String from) {
        if (!"main".equalsIgnoreCase(to)) {
            throw new android.database.sqlite.SQLiteException(
                    "sqlcipher_export: stand-in can only export into 'main', not '" + to + "'");
        }
        List<String> tables = new ArrayList<>();
        List<String> tableSql = new ArrayList<>();
        List<String> otherSql = new ArrayList<>();
        android.database.Cursor c = db.rawQuery("SELECT type, name, sql FROM \"" + from + "\".sqlite_master"
                + " WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                if ("table".equals(c.getString(0))) {
                    tables.add(c.getString(1));
                    tableSql.add(c.getString(2));
                } else {
                    otherSql.add(c.getString(2));
                }
            }
        } finally {
            c.close();
        }
        for (int i = 0; i < tables.size(); i++) {
            String name = tables.get(i).replace("\"", "\"\"");
            db.execSQL("DROP TABLE IF EXISTS main.\"" + name + "\"");
            db.execSQL(tableSql.get(i));
            db.execSQL("INSERT INTO main.\"" + name + "\" SELECT * FROM \"" + from + "\".\"" + name + "\"");
        }
        for (String sql : otherSql) {
            db.execSQL(sql);
        }
    }

    @Override
    public String toString() {
        return "SQLiteDatabase: " + getPath();
    }
}
