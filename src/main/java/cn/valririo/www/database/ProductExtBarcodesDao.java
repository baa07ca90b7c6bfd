/*
 * Stores extra barcodes for products, several per product, and reads them back as
 * SyncProductExtBarcodes. A lazily created, synchronized singleton holds the database handle,
 * which createTable refreshes. query and queryByProductUid share parseCursor to map rows.
 * findLatestByProductUid reads only the row with the highest id for a product.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes;
import app.log.Logger;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 商品EXT_Barcodes
 */
public class ProductExtBarcodesDao {

    private SQLiteDatabase database;

    private static ProductExtBarcodesDao instance;

    private ProductExtBarcodesDao() {
        database = DatabaseProvider.getDatabase();
    }

    public static synchronized ProductExtBarcodesDao getInstance() {
        if (instance == null) {
            instance = new ProductExtBarcodesDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        // UNIQUE(uid) allows one row per uid, but productUid is not unique, so a product may have
        // any number of extra barcodes.
        String sql = "CREATE TABLE IF NOT EXISTS productextbarcodes (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "productUid INTEGER," +
                "extBarcode TEXT," +
                "createdDatetime TEXT," +
                "UNIQUE(uid));";
        database.execSQL(sql);

        return true;
    }

    public ArrayList<SyncProductExtBarcodes> query(String selection, String[] values) {
        Cursor cursor = database.query("productextbarcodes", null, selection, values, null, null, null);

        return parseCursor(cursor);
    }

    /**
     * Maps every row in cursor order and closes the cursor; a null or empty cursor gives an empty
     * list. Index 0 (id) is skipped, so the objects carry no row id, and indexes 1 to 5 follow the
     * CREATE TABLE order.
     */
    private ArrayList<SyncProductExtBarcodes> parseCursor(Cursor cursor) {
        ArrayList<SyncProductExtBarcodes> productExtBarcodes = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    long uid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    long productUid = cursor.getLong(3);
                    String extBarcode = cursor.getString(4);
                    String createdDateTime = cursor.getString(5);

                    SyncProductExtBarcodes syncProductExtBarcode = new SyncProductExtBarcodes();
                    syncProductExtBarcode.setUid(uid);
                    syncProductExtBarcode.setUserId(userId);
                    syncProductExtBarcode.setProductUid(productUid);
                    syncProductExtBarcode.setExtBarcode(extBarcode);
                    syncProductExtBarcode.setCreatedDatetime(createdDateTime);
                    productExtBarcodes.add(syncProductExtBarcode);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return productExtBarcodes;
    }

    /**
     * Same as query with "productUid=?" and the uid bound as a string. Returns all of the
     * product's barcodes in cursor order, with no ORDER BY applied.
     */
    public ArrayList<SyncProductExtBarcodes> queryByProductUid(long productUid) {
        return query("productUid=?", new String[]{productUid + ""});
    }

    /**
     * Sorting by id descending puts the row with the highest id first, and only that row is read.
     * Returns null when the product has no extra barcode.
     */
    public SyncProductExtBarcodes findLatestByProductUid(long productUid) {

        Cursor cursor = database.query("productextbarcodes", null, "productUid=?", new String[]{productUid + ""}, null, null, "id desc");

        SyncProductExtBarcodes syncProductExtBarcode = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                long uid = cursor.getLong(1);
                int userId = cursor.getInt(2);
                productUid = cursor.getLong(3);
                String extBarcode = cursor.getString(4);
                String createdDateTime = cursor.getString(5);

                syncProductExtBarcode = new SyncProductExtBarcodes();
                syncProductExtBarcode.setUid(uid);
                syncProductExtBarcode.setUserId(userId);
                syncProductExtBarcode.setProductUid(productUid);
                syncProductExtBarcode.setExtBarcode(extBarcode);
                syncProductExtBarcode.setCreatedDatetime(createdDateTime);
                Logger.logValues("chl", "==extBarcode==", extBarcode);
            }
            cursor.close();
        }

        return syncProductExtBarcode;
    }
}
