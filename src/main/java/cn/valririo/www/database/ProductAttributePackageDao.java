/*
 * Creates, clears and reads the productAttributePackage table and turns its rows into
 * SyncProductAttributePackage objects. uid is unique, so each package uid maps to a single row.
 * The one lazily created instance keeps a handle from DatabaseHolder, which createTable refreshes.
 * query is an alias for queryPackages.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductAttributePackageDao {
    private static ProductAttributePackageDao instance;
    private SQLiteDatabase database;

    private ProductAttributePackageDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductAttributePackageDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributePackageDao();
        }

        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        // Re-reads the handle so this statement and later ones run on the holder's current
        // database.
        database = DatabaseHolder.getDatabase();

        // packageType falls back to 1 when an insert does not give it, while sortValue and
        // enjoyDiscount may stay NULL.
        String sql = "CREATE TABLE IF NOT EXISTS productAttributePackage "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "packageName VARCHAR(255) NOT NULL,"
                + "packageType INT(2) DEFAULT 1,"
                + "sortValue INT DEFAULT NULL,"
                + "enjoyDiscount INT(2) DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");";

        database.execSQL(sql);

        return true;
    }

    public synchronized void deleteAllData() {
        // With a null where clause every row is removed and the table itself stays.
        database.delete("productAttributePackage", null, null);
    }

    /**
     * where is a WHERE clause whose ? placeholders are filled in order from selectArgs. Null
     * selects every row, and no match gives an empty list. Columns are read by position, with
     * index 0 (id) skipped.
     */
    public ArrayList<SyncProductAttributePackage> queryPackages(String where,
                                                                String[] selectArgs) {
        ArrayList<SyncProductAttributePackage> packageSyncs = new ArrayList<SyncProductAttributePackage>();

        Cursor cursor = database.query("productAttributePackage", null, where,
                selectArgs, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Integer userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String packageName = cursor.getString(3);
                    int packageType = cursor.getInt(4);
                    // sortValue is declared as an integer column but is read as text, so the
                    // entity receives it as a string.
                    String sortValue = cursor.getString(5);
                    int enjoyDiscount = cursor.getInt(6);

                    SyncProductAttributePackage packageSync = new SyncProductAttributePackage();
                    packageSync.setUserId(userId);
                    packageSync.setUid(uid);
                    packageSync.setPackageName(packageName);
                    packageSync.setPackageType(packageType);
                    packageSync.setSortValue(sortValue);
                    packageSync.setEnjoyDiscount(enjoyDiscount);

                    packageSyncs.add(packageSync);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return packageSyncs;
    }

    /**
     * Same as queryPackages.
     */
    public ArrayList<SyncProductAttributePackage> query(String where, String[] selectArgs) {
        return queryPackages(where, selectArgs);
    }
}
