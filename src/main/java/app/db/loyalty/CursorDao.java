/*
 * Base class for the promotion queries: they share one static database executor and read typed
 * values from cursor columns that are found by name, ignoring case. init must run with a database
 * before any subclass queries; until then getDatabase answers null. The two date readers pass
 * column text through DateUtil and turn text it cannot parse into an unchecked exception that
 * wraps a ParseException.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.util.DateUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public abstract class CursorDao {
    /**
     * Static, so the one executor set by init serves every instance of every subclass, and a later
     * init replaces it for all of them.
     */
    protected static QueryExecutor helper;

    public static void init(SQLiteDatabase db) {
        helper = new QueryExecutor(db);
    }

    public QueryExecutor getHelper() {
        return helper;
    }

    /**
     * The lock is the instance itself. Before init has run this answers null rather than throwing.
     */
    protected synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            return null;
        }
        return helper.getDatabase();
    }

    /**
     * A SQL NULL gives null. Text that DateUtil.parseDate rejects raises a RuntimeException whose
     * cause is a ParseException holding that text at offset 0.
     */
    protected Date readDate(Cursor cursor, String name) {
        String value = cursor.getString(findColumnIndex(cursor, name));
        if (value == null) {
            return null;
        } else {
            Date parsed = DateUtil.parseDate(value);
            if (parsed == null) {
                // DateUtil answers null for text it cannot parse; rethrown unchecked as before.
                throw new RuntimeException(new ParseException(value, 0));
            }
            return parsed;
        }
    }

    /**
     * Compares each column name ignoring case, then asks the cursor for the index of the name as
     * stored. So "EnjoyCustomerDiscount" finds the column "enjoyCustomerDiscount", and the first
     * matching column wins. Answers -1 when no name matches.
     */
    protected int findColumnIndex(Cursor c, String name) {
        for (String columnName : c.getColumnNames()) {
            if (columnName.equalsIgnoreCase(name)) {
                return c.getColumnIndex(columnName);
            }
        }
        return -1;
    }

    protected int readInt(Cursor cursor, String name) {
        return cursor.getInt(findColumnIndex(cursor, name));
    }

    /**
     * For [1, 2, 3], each id is appended with a trailing comma, the last comma is deleted, and the
     * result is "(1,2,3)". An empty list yields the empty string, not "()".
     */
    protected String toInClause(List<Long> filter) {
        StringBuilder sb = new StringBuilder();
        if (filter.size() > 0) {
            sb.append("(");
            for (int i = 0; i < filter.size(); i++) {
                sb.append(filter.get(i));
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }
        return sb.toString();
    }

    /** A 0/1 flag column (e.g. enable) as an int. */
    protected int readFlag(Cursor cursor, String name) {
        return readInt(cursor, name);
    }

    protected long readLong(Cursor cursor, String name) {
        return cursor.getLong(findColumnIndex(cursor, name));
    }

    protected String readString(Cursor cursor, String name) {
        return cursor.getString(findColumnIndex(cursor, name));
    }

    /**
     * Works like readDate but parses through DateUtil.parseDateTime, for columns that hold a date
     * and a time.
     */
    protected Date readDateTime(Cursor cursor, String name) {
        String value = cursor.getString(findColumnIndex(cursor, name));
        if (value == null) {
            return null;
        } else {
            Date parsed = DateUtil.parseDateTime(value);
            if (parsed == null) {
                // DateUtil answers null for text it cannot parse; rethrown unchecked as before.
                throw new RuntimeException(new ParseException(value, 0));
            }
            return parsed;
        }
    }

    protected boolean isColumnNull(Cursor cursor, String name) {
        return cursor.isNull(findColumnIndex(cursor, name));
    }
}
