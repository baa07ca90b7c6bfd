/*
 * Stand-in for WCDB's com.tencent.wcdb.CursorWrapper: wraps a cursor of the platform
 * android.database.sqlite layer so it can be handed out as a com.tencent.wcdb.Cursor.
 */
package com.tencent.wcdb;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }

    /** Returns c itself when it already is a WCDB cursor, a wrapper otherwise; null stays null. */
    public static Cursor wrap(android.database.Cursor c) {
        if (c == null || c instanceof Cursor) {
            return (Cursor) c;
        }
        return new CursorWrapper(c);
    }
}
