/*
 * Keeps product units in the productUnit table and maps them to SyncProductUnit objects through a
 * shared lazily built instance. insertIfAbsent uses query with uid=? to skip units that already
 * exist. query returns filtered units sorted by orderIndex, and getByUid fetches a single unit or
 * null. createTable also refreshes the database handle the other methods use.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import app.log.Logger;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductUnitDao {
    private static ProductUnitDao instance;
    private SQLiteDatabase database;

    private ProductUnitDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductUnitDao getInstance() {
        if (instance == null) {
            instance = new ProductUnitDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        // uid is unique per unit. getByUid reads columns 1 to 5 by position in this order.
        this.database.execSQL("CREATE TABLE IF NOT EXISTS productUnit (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,name VARCHAR(32),enable INTEGER,orderIndex INTEGER,UNIQUE(uid));");
        return true;
    }

    /**
     * Synchronized, so the existence check and the insert are not interleaved with another call on
     * this instance. An existing uid leaves the stored row unchanged.
     */
    public synchronized void insertIfAbsent(SyncProductUnit productUnit) {
        ArrayList<SyncProductUnit> list = query("uid=?", new String[]{productUnit.getUid() + ""});
        if (list.size() > 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", Integer.valueOf(productUnit.getUserId()));
        values.put("uid", Long.valueOf(productUnit.getUid()));
        values.put("name", productUnit.getName());
        // enable and orderIndex are Integer objects passed as given; ContentValues stores null for
        // a null value.
        values.put("enable", productUnit.getEnable());
        values.put("orderIndex", productUnit.getOrderIndex());
        this.database.insert("productUnit", null, values);
    }

    public ArrayList<SyncProductUnit> query(String selection, String[] values) {
        ArrayList<SyncProductUnit> list = new ArrayList<>();
        Logger.debug("GGG database = " + this.database + ", tbname = productUnit, searchKeywords = " + selection + ", values = " + values);
        // Sorted by orderIndex ascending. A null selection returns every unit.
        Cursor cursor = this.database.query("productUnit", null, selection, values, null, null, "orderIndex ASC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    // These two columns are found by name while the rest are read by position.
                    // Both approaches give the same result as long as createTable's column order
                    // holds.
                    Integer enable = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("enable")));
                    Integer orderIndex = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("orderIndex")));
                    SyncProductUnit productUnit = new SyncProductUnit();
                    productUnit.setUserId(userId);
                    productUnit.setUid(uid);
                    productUnit.setName(name);
                    productUnit.setEnable(enable);
                    productUnit.setOrderIndex(orderIndex);
                    list.add(productUnit);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * The limit argument "1" caps the result at one row. Returns null when no unit has that uid,
     * so callers must check for it.
     */
    public SyncProductUnit getByUid(long uid) {
        String[] args = {uid + ""};
        Cursor c = this.database.query("productUnit", null, "uid=?", args, null, null, null, "1");
        SyncProductUnit productUnit = null;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                int userId = c.getInt(1);
                long storedUid = c.getLong(2);
                String name = c.getString(3);
                // Read by position, with enable at 4 and orderIndex at 5, matching createTable.
                Integer enable = Integer.valueOf(c.getInt(4));
                Integer orderIndex = Integer.valueOf(c.getInt(5));
                SyncProductUnit foundUnit = new SyncProductUnit();
                foundUnit.setUserId(userId);
                foundUnit.setUid(storedUid);
                foundUnit.setName(name);
                foundUnit.setEnable(enable);
                foundUnit.setOrderIndex(orderIndex);
                productUnit = foundUnit;
            }
            c.close();
        }
        return productUnit;
    }

    // ---- names other callers use for the methods above ----

    public ArrayList<SyncProductUnit> queryUnits(String selection, String[] values) {
        // Same result as query, including the orderIndex sort.
        return query(selection, values);
    }

    /**
     * Same result as query.
     */
    public ArrayList<SyncProductUnit> queryProductUnits(String selection, String[] values) {
        return query(selection, values);
    }
}
