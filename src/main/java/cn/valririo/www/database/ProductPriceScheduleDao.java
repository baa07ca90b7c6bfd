/*
 * Creates the productpriceschedule table of scheduled price-change rules and offers two operations
 * on it. One sets every rule's status to 1; the other sums productNum over the rules that match a
 * filter. New rows that leave status unset get 0 from the column default, while resetStatus moves
 * every row to 1.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 商品定时改价
 */
public class ProductPriceScheduleDao {
    private static ProductPriceScheduleDao instance; // 保存一个实例

    private SQLiteDatabase database;

    private ProductPriceScheduleDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static ProductPriceScheduleDao getInstance() {
        if (instance == null) {
            instance = new ProductPriceScheduleDao();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();

        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS productpriceschedule (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sBuilder.append("uid INTEGER,");
        sBuilder.append("userId INTEGER,");
        sBuilder.append("cashierUid INTEGER,");
        sBuilder.append("executionTime TEXT,");
        sBuilder.append("productNum INTEGER,");
        sBuilder.append("storeNum INTEGER,");
        sBuilder.append("state INTEGER,");
        sBuilder.append("createdDatetime TEXT,");
        sBuilder.append("remark TEXT,");
        sBuilder.append("status INTEGER default 0,");
        sBuilder.append("UNIQUE(uid));");
        String sql = sBuilder.toString();
        // IF NOT EXISTS keeps an existing table, so a column added to this statement is not added
        // to it.
        database.execSQL(sql);
        return true;
    }

    /**
     * 将所有定时改价的status置为1
     */
    public void resetStatus() {
        database.execSQL("update productpriceschedule set status=1");
    }

    /**
     * 获取定时商品总数量
     */
    public int sumProductNum(String whereClause, String[] whereArgs) {
        // Sums in Java over every matching row. For two rows with productNum 3 and 5 the result is
        // 8; no match or a null cursor gives 0.
        int num = 0;

        Cursor cursor = database.query("productpriceschedule", null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Looks the column up by name, so this read does not depend on column order.
                    num += cursor.getInt(cursor.getColumnIndex("productNum"));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return num;
    }
}
