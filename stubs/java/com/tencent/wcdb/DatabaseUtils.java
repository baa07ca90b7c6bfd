/*
 * Stand-in for WCDB's com.tencent.wcdb.DatabaseUtils (com.tencent.wcdb:wcdb-android). Hands on to
 * android.database.DatabaseUtils over the platform database behind the stand-in SQLiteDatabase.
 * SQLCipher's "SELECT sqlcipher_export('to', 'from')" is emulated (the stand-in never encrypts),
 * see SQLiteDatabase#sqlcipherExport.
 */
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseUtils {

    private static final Pattern SQLCIPHER_EXPORT = Pattern.compile(
            "(?is)^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']*)'\\s*(?:,\\s*'([^']*)'\\s*)?\\)\\s*;?\\s*$");

    private DatabaseUtils() {
    }

    /** Prints the rows of the cursor to System.out, keeping its position. */
    public static void dumpCursor(android.database.Cursor cursor) {
        android.database.DatabaseUtils.dumpCursor(cursor);
    }

    public static String dumpCursorToString(android.database.Cursor cursor) {
        return android.database.DatabaseUtils.dumpCursorToString(cursor);
    }

    /** Quotes the text as an SQL string literal ('it''s'). */
    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    /** Runs the query and returns the first column of the first row as a string. */
    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Matcher m = SQLCIPHER_EXPORT.matcher(query);
        if (m.matches()) {
            String to = m.group(2) != null ? m.group(1) : "main";
            String from = m.group(2) != null ? m.group(2) : m.group(1);
            db.sqlcipherExport(to, from);
            return null;
        }
        return android.database.DatabaseUtils.stringForQuery(db.getPlatformDatabase(), query, selectionArgs);
    }

    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return android.database.DatabaseUtils.longForQuery(db.getPlatformDatabase(), query, selectionArgs);
    }

    public static long queryNumEntries(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db.getPlatformDatabase(), table);
    }

    public static long queryNumEntries(SQLiteDatabase db, String table, String selection) {
        return android.database.DatabaseUtils.queryNumEntries(db.getPlatformDatabase(), table, selection);
    }

    public static long queryNumEntries(SQLiteDatabase db, String table, String selection,
                                       String[] selectionArgs) {
        return android.database.DatabaseUtils.queryNumEntries(db.getPlatformDatabase(), table,
                selection, selectionArgs);
    }
}
