/*
 * Runs SQL against a WCDB SQLiteDatabase and copies the whole result into an in-memory Table of
 * columns and rows. Before the query runs, @name markers in the text are replaced with ?
 * placeholders using the Section's entries. The matching values are collected in the same order,
 * so each argument lines up with its placeholder. Each cell is stored as a Value whose Java type
 * follows the cursor's column type.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.db.query.Column;
import cn.garravan.valririo.checkout.db.query.Entry;
import cn.garravan.valririo.checkout.db.query.Row;
import cn.garravan.valririo.checkout.db.query.Section;
import cn.garravan.valririo.checkout.db.query.Table;
import cn.garravan.valririo.checkout.db.query.Value;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 原始SQL查询执行器，处理SQL中以@开头的参数名
 */
public class RawQueryExecutor {

    /**
     * Set by the constructor and read through getDatabase for every query.
     */
    private SQLiteDatabase database;

    /**
     * 执行原始SQL查询
     */
    public Table query(String text){
        return execute(new Section(text));
    }

    /**
     * 执行原始SQL查询
     */
    public Table execute(Section section){
        List<String> whereArgs = new ArrayList<String>();
        String sql = buildSql(section, whereArgs);
        // Arguments are passed as strings, and a null entry value stays null in the array.
        Cursor cursor = getDatabase().rawQuery(sql, whereArgs.toArray(new String[whereArgs.size()]));
        Table table = new Table();
        if (cursor != null){
            // Columns are recorded even when the result has no rows, so callers still see the
            // shape of the result.
            for (int i=0; i<cursor.getColumnCount(); i++){
                Column column = new Column(cursor.getColumnName(i));
                table.getColumns().add(column);
            }

            if(cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Row row = new Row(table);
                    // Values are appended in column index order, so each row's value list lines
                    // up, position by position, with the table's column list.
                    for (int i=0; i<=cursor.getColumnCount()-1; i++){
                        if (cursor.isNull(i)){
                            row.getValues().add(new Value(null));
                        } else {
                            int columnType = cursor.getType(i);
                            switch (columnType) {
                                case Cursor.FIELD_TYPE_NULL:
                                    row.getValues().add(new Value(null));
                                    break;
                                case Cursor.FIELD_TYPE_INTEGER:
                                    row.getValues().add(new Value(cursor.getLong(i)));
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    row.getValues().add(new Value(cursor.getDouble(i)));
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    row.getValues().add(new Value(cursor.getBlob(i)));
                                    break;
                                // Text, and any type not listed above, is read with getString.
                                case Cursor.FIELD_TYPE_STRING:
                                default:
                                    row.getValues().add(new Value(cursor.getString(i)));
                                    break;
                            }
                        }
                    }
                    table.getRows().add(row);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return table;
    }

    protected SQLiteDatabase getDatabase() {
        return database;
    }

    public RawQueryExecutor(SQLiteDatabase database) {
        this.database = database;
    }

    private String buildSql(Section section, List<String> lstWhereArgs){

        String sql = section.getName();

        List<Entry> entries = section.getEntries();

        StringBuilder stringBuilder = new StringBuilder();

        for (int i=0; i<sql.length(); i++){
            String sub;

            char code = sql.charAt(i);
            if(code == '@'){
                Entry finded = null;

                for(Entry entry : entries){
                    String name = entry.getName();

                    // Skips names that would run past the end of the text, which keeps the
                    // substring call below in range.
                    if (i + name.length() + 1 > sql.length()) {
                        continue;
                    }
                    sub = sql.substring(i + 1, i + name.length() + 1);
                    if(name.equalsIgnoreCase(sub) && (null == finded || name.length() > finded.getName().length())) {
                        finded = entry;
                    }
                }

                if(null != finded) {
                    // Moves past the name, and the loop's own increment then steps beyond its last
                    // character.
                    i = i + finded.getName().length();
                    lstWhereArgs.add(finded.getValue() == null ? null : String.valueOf(finded.getValue()));
                    stringBuilder.append("?");
                } else {
                    stringBuilder.append(sql.charAt(i));
                }
            }  else {
                stringBuilder.append(sql.charAt(i));
            }

        }

        return stringBuilder.toString();

    }

}
