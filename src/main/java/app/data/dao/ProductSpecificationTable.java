/*
 * Keeps product specification rows with owner, uid, name and creation time. Callers can insert,
 * update, delete and list them, and can look up a specification name from one of its attribute
 * names. Insert, update and delete each first run querySpecifications on the uid. Insert goes
 * ahead only when no row has that uid, while update and delete go ahead only when one does. These
 * three methods are synchronized, so on this instance the check and the write are not interleaved
 * with one another.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkProductSpecification;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 商品规格
 *
 */

public class ProductSpecificationTable {

    private static ProductSpecificationTable instance;
    private SQLiteDatabase database;

    private ProductSpecificationTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ProductSpecificationTable getInstance() {
        if (instance == null) {
            instance = new ProductSpecificationTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql;
        // name falls back to a fixed default text when it is not given. Uniqueness is on uid and
        // name together, though insertSpecification already refuses a second row for a uid.
        sql = "CREATE TABLE IF NOT EXISTS productSpecification (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER unsigned NOT NULL,uid bigint(19) NOT NULL,name varchar(50) not null default '默认规格',createdDateTime datetime not null," +
                "UNIQUE(uid,name));";
        database.execSQL(sql);

        return true;
    }

    /**
     * Returns without deleting when no row has the uid; otherwise it removes every row with that
     * uid.
     */
    public synchronized void deleteSpecification(SdkProductSpecification sdkProductSpecification) {
        ArrayList<SdkProductSpecification> sdkProductSpecifications = querySpecifications("uid=?", new String[]{sdkProductSpecification.getUid() + ""});
        if (sdkProductSpecifications.size() == 0) {
            return;


        }
        database.delete("productSpecification", "uid=?", new String[]{sdkProductSpecification.getUid() + ""});
    }

    /**
     * Does nothing when no row has the uid, so it never inserts; otherwise it overwrites all four
     * columns on every row with that uid.
     */
    public synchronized void updateSpecification(SdkProductSpecification sdkProductSpecification) {
        ArrayList<SdkProductSpecification> sdkProductSpecifications = querySpecifications("uid=?", new String[]{sdkProductSpecification.getUid() + ""});
        if (sdkProductSpecifications.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("userId", sdkProductSpecification.getUserId());
        values.put("uid", sdkProductSpecification.getUid());
        values.put("name", sdkProductSpecification.getName());
        values.put("createdDateTime", sdkProductSpecification.getCreatedDateTime());


        database.update("productSpecification", values, "uid=?", new String[]{sdkProductSpecification.getUid() + ""});

    }

    public String findSpecificationName(String attributeName) {
        // The WHERE on psfa.name drops rows with no matching attribute, so the LEFT JOIN acts as
        // an inner join. LIMIT 1 picks one specification when several share the attribute name,
        // and the method returns null when none matches.
        String sql = "SELECT psf.name from productSpecification psf LEFT JOIN productSpecificationAttribute psfa ON  psf.uid = psfa.specificationUid WHERE psfa.name=? LIMIT 1";
        // Uses a database fetched from DatabaseHelper at call time rather than the instance field.
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        // String.valueOf turns a null attributeName into the text "null", which is then bound as
        // the attribute name.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(attributeName)});
        String specificationName = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                specificationName = cursor.getString(0);
            }
            cursor.close();
        }

        return specificationName;

    }

    public synchronized void insertSpecification(SdkProductSpecification sdkProductSpecification) {
        ArrayList<SdkProductSpecification> sdkProductSpecifications = querySpecifications("uid=?", new String[]{sdkProductSpecification.getUid() + ""});
        if (sdkProductSpecifications.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("userId", sdkProductSpecification.getUserId());
        values.put("uid", sdkProductSpecification.getUid());
        values.put("name", sdkProductSpecification.getName());
        values.put("createdDateTime", sdkProductSpecification.getCreatedDateTime());

        database.insert("productSpecification", null, values);
    }

    /**
     * where binds its ? marks from values, and null returns every row. The local id in column 0 is
     * not read, so the returned objects carry only owner, uid, name and creation time.
     */
    public ArrayList<SdkProductSpecification> querySpecifications(String where, String[] values) {
        ArrayList<SdkProductSpecification> sdkProductSpecifications = new ArrayList<>();
        Cursor cursor = database.query("productSpecification", null, where, values, null, null, null);
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    String createdDateTime = cursor.getString(4);

                    SdkProductSpecification sdkProductSpecification = new SdkProductSpecification();
                    sdkProductSpecification.setUserId(userId);
                    sdkProductSpecification.setUid(uid);
                    sdkProductSpecification.setName(name);
                    sdkProductSpecification.setCreatedDateTime(createdDateTime);

                    sdkProductSpecifications.add(sdkProductSpecification);

                    cursor.moveToNext();
                }

            }
            cursor.close();
        }

        return sdkProductSpecifications;

    }
}
