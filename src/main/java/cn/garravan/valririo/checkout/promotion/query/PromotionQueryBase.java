/*
 * Base class for the promotion queries. It holds one static RawQueryExecutor for the database and
 * provides column readers that look columns up by name ignoring case, plus date parsing.
 * initHelper must run before any subclass queries, because until then getDatabase returns null.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.util.DateHelper;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public abstract class PromotionQueryBase {
    /**
     * The field is static, so every subclass and instance shares the database passed to the latest
     * initHelper call.
     */
    protected static RawQueryExecutor helper;

    public RawQueryExecutor getHelper()
    {
        return helper;
    }


    protected synchronized SQLiteDatabase getDatabase(){
        return helper == null ? null : helper.getDatabase();
    }

    public static void initHelper(SQLiteDatabase database)
    {
        helper = new RawQueryExecutor(database);
    }

    //region 从Cursor读数据
    protected String getString(Cursor c, String column) {
        int columnIndex = getColumnIndex(c,column);
        return c.getString(columnIndex);
    }
    protected long getLong(Cursor c, String column) {
        int columnIndex = getColumnIndex(c,column);
        return c.getLong(columnIndex);
    }
    protected int getInt(Cursor c, String column) {
        int columnIndex = getColumnIndex(c,column);
        return c.getInt(columnIndex);
    }
    protected boolean isNull(Cursor c, String column){
        return c.isNull(getColumnIndex(c,column));
    }
    /**
     * Scans the column names and returns the index of the first one that matches ignoring case, so
     * startDateTime finds a column named startdatetime; returns -1 when nothing matches.
     */
    protected int getColumnIndex(Cursor c, String column) {
        String[] columns = c.getColumnNames();
        for (String col : columns){
            if (col.equalsIgnoreCase(column)){
                return c.getColumnIndex(col);
            }
        }
        return -1;
    }
    //endregion

    // 拼接为 "(1,2,3)" 形式的 IN 子句，列表为空时返回空串
    protected String toInClause(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        if(ids.size()>0){
            sb.append("(");
            for(int i = 0;i<ids.size();i++){
                sb.append(ids.get(i));
                sb.append(",");
            }
            // Removes the trailing comma: ids 1 and 2 build (1,2, which becomes (1,2 before the
            // closing bracket is added.
            sb.deleteCharAt(sb.length()-1);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * A null column gives null; text that DateHelper can't parse becomes an unchecked
     * RuntimeException wrapping the ParseException.
     */
    protected Date getDate(Cursor cursor,String key){
        String date  = cursor.getString(getColumnIndex(cursor,key));
        if(date==null){
            return null;
        }
        try {
            return DateHelper.parseDate(date);
        }catch (ParseException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as getDate but parses with DateHelper.parseTime; the coupon query uses it for the
     * available begin and end times.
     */
    protected Date getDateTime(Cursor cursor,String key){
        String date  = cursor.getString(getColumnIndex(cursor,key));
        if(date==null){
            return null;
        }
        try {
            return DateHelper.parseTime(date);
        }catch (ParseException e){
            throw new RuntimeException(e);
        }
    }


}
