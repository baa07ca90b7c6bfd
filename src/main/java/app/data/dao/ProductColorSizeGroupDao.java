/*
 * Creates and reads the product color/size group table, turning each row into a
 * SyncProductColorSizeGroup. uid is the primary key, so each group has at most one row. This class
 * only reads rows; it has no insert, update or delete.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncProductColorSizeGroup;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductColorSizeGroupDao {
    private static ProductColorSizeGroupDao instance;
    //数据库
    private SQLiteDatabase database;

    private ProductColorSizeGroupDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static ProductColorSizeGroupDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeGroupDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Column order gives the indices read in query, 0 uid to 4 orderNumber; type defaults to
        // 1.
        final String panSql = "CREATE TABLE IF NOT EXISTS productColorSizeGroup (" +
                "uid INTEGER PRIMARY KEY," +
                "type INTEGER DEFAULT 1," +
                "groupName TEXT," +
                "pinyin TEXT," +
                "orderNumber INTEGER" +
                ");";
        database.execSQL(panSql);

        return true;
    }

    public ArrayList<SyncProductColorSizeGroup> query(String where, String[] args) {
        ArrayList<SyncProductColorSizeGroup> result = new ArrayList<>();
        SyncProductColorSizeGroup colorSizeGroup;

        // No ordering is requested, so orderNumber is only copied onto the objects and is not used
        // to sort them.
        Cursor cursor = database.query("productColorSizeGroup", null, where, args, null, null, null);
        // A null or empty cursor skips the loop and yields an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long uid = cursor.getLong(0);
                int type = cursor.getInt(1);
                String groupName = cursor.getString(2);
                String pinyin = cursor.getString(3);
                int orderNumber = cursor.getInt(4);

                colorSizeGroup = new SyncProductColorSizeGroup();
                colorSizeGroup.setUid(uid);
                colorSizeGroup.setType(type);
                colorSizeGroup.setGroupName(groupName);
                colorSizeGroup.setPinyin(pinyin);
                colorSizeGroup.setOrderNumber(orderNumber);

                result.add(colorSizeGroup);
                cursor.moveToNext();
            }
        }
        // Closing is kept apart from the count check so an empty but non-null cursor is still
        // closed.
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

}
