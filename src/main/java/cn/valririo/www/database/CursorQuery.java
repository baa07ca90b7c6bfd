/*
 * Holds the parts of one single-table query and runs them against a WCDB database in a single
 * call. Callers fill table, columns, selection and arguments through the setters and then call
 * query. The returned Cursor belongs to the caller, who must close it.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.Arrays;

/**
 * 用于配合Cursor查询，或分页查询
 */
public class CursorQuery {

    private String table;

    private String[] columns;

    private String selection;

    private String[] selectionArgs;

    private String groupBy;

    private String having;

    private String orderBy;

    private String limit;

    public void setTable(String table) {
        this.table = table;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    /**
     * Passes each stored field straight to db.query. A field that is still null leaves its clause
     * out, and null columns selects every column.
     */
    public Cursor query(SQLiteDatabase db) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public String toString() {
        return "table:" + table
                + "columns:" + Arrays.toString(columns)
                + "selection:" + selection
                + "selectionArgs:" + Arrays.toString(selectionArgs)
                + "groupBy:" + groupBy
                + "having:" + having
                + "orderBy:" + orderBy
                + "limit:" + limit;
    }
}
