/*
 * Reads tag groups from producttaggroup into SdkProductTagGroup objects through a shared lazily
 * built instance; createTable re-reads the database handle and ensures the table, with uid unique
 * per group.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkProductTagGroup;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductTagGroupDao {
    private static ProductTagGroupDao instance;
    private SQLiteDatabase database;

    private ProductTagGroupDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductTagGroupDao getInstance() {
        if (instance == null) {
            instance = new ProductTagGroupDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        // query reads columns 1 to 5 by position, so this order must stay.
        this.database.execSQL("CREATE TABLE IF NOT EXISTS producttaggroup (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,name VARCHAR(32),groupType INTEGER,orderIndex INTEGER,UNIQUE(uid));");
        return true;
    }

    /**
     * A null selection returns all groups, in the database's own order. No match gives an empty
     * list.
     */
    public ArrayList<SdkProductTagGroup> query(String selection, String[] values) {
        ArrayList<SdkProductTagGroup> list = new ArrayList<>();
        Cursor cursor = this.database.query("producttaggroup", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    int groupType = cursor.getInt(4);
                    int orderIndex = cursor.getInt(5);
                    SdkProductTagGroup sdkProductTagGroup = new SdkProductTagGroup();
                    sdkProductTagGroup.setUserId(userId);
                    sdkProductTagGroup.setUid(uid);
                    sdkProductTagGroup.setName(name);
                    // groupType and orderIndex are narrowed to short, so values outside -32768 to
                    // 32767 wrap; for example 40000 becomes -25536.
                    sdkProductTagGroup.setGroupType((short) groupType);
                    sdkProductTagGroup.setOrderIndex((short) orderIndex);
                    list.add(sdkProductTagGroup);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }
}
