/*
 * Reads product tags from producttag into SdkProductTag objects in three ways: by a caller's
 * filter, by a list of tag groups, or through producttagmapping for one product. Every path passes
 * its cursor to readTags, so each query must return producttag's columns in table order. One
 * lazily built instance is shared, and createTable also refreshes its database handle.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import app.util.ListUtils;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkProductTagGroup;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductTagDao {
    private static ProductTagDao instance;
    private SQLiteDatabase database;

    private ProductTagDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductTagDao getInstance() {
        if (instance == null) {
            instance = new ProductTagDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        // uid is unique, so each tag is stored once. readTags depends on the column order declared
        // here.
        this.database.execSQL("CREATE TABLE IF NOT EXISTS producttag (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid LONG,name TEXT,orderIndex INTEGER,groupUid BIGINT(19),UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkProductTag> query(String selection, String[] values) {
        Cursor cursor = this.database.query("producttag", null, selection, values, null, null, null);
        return readTags(cursor);
    }

    /**
     * Converts each cursor row and closes the cursor; a null or empty cursor yields an empty list.
     * Columns 1 to 5 are read by position, which is why callers pass either a whole-table query or
     * pt.*.
     */
    private ArrayList<SdkProductTag> readTags(Cursor cursor) {
        ArrayList<SdkProductTag> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    int orderIndex = cursor.getInt(4);
                    long groupUid = cursor.getLong(5);
                    SdkProductTag tag = new SdkProductTag(userId, uid, name, Integer.valueOf(orderIndex), groupUid);
                    list.add(tag);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Loads every tag, then for each group in order keeps the tags whose groupUid equals that
     * group's uid. A tag is added once per matching group, so a group listed twice yields its tags
     * twice. Null or empty groups give an empty list.
     */
    public List<SdkProductTag> getTagsByGroups(List<SdkProductTagGroup> groups) {
        List<SdkProductTag> tags = query(null, null);
        List<SdkProductTag> result = new ArrayList<>();
        if (ListUtils.isNotEmpty(groups)) {
            for (SdkProductTagGroup group : groups) {
                for (SdkProductTag tag : tags) {
                    if (group.getUid() == tag.getGroupUid()) {
                        result.add(tag);
                    }
                }
            }
        }
        return result;
    }

    public ArrayList<SdkProductTag> getTagsByProductUid(long productUid) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("pt.*");
        sql.append(" from producttagmapping ptm ");
        sql.append("inner join producttag pt on ptm.productTagUid=pt.uid");
        // productUid is a long placed straight into the SQL text. A product with no mappings
        // yields an empty list.
        sql.append(" where ptm.productUid=" + productUid);
        Cursor cursor = this.database.rawQuery(sql.toString(), null);
        return readTags(cursor);
    }
}
