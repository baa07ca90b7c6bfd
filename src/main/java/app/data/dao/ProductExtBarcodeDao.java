/*
 * Creates and reads the productextbarcodes table, which holds extra barcodes per product, one row
 * per uid. parseCursor turns a cursor over whole rows into SyncProductExtBarcodes objects and
 * closes it. queryList and queryListByProductUid feed parseCursor, while getByProductUid reads
 * only the newest row for a product. createTable must run before any query.
 */
package app.data.dao;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import app.log.Logger;

/**
 * 商品扩展条码
 */
public class ProductExtBarcodeDao {
    private SQLiteDatabase db;
    private static ProductExtBarcodeDao instance;

    synchronized public static ProductExtBarcodeDao getInstance() {
        if(null == instance) {
            instance = new ProductExtBarcodeDao();
        }
        return instance;
    }

    private ProductExtBarcodeDao(){
        db = ApiConfig.getDatabase();
    }

    public boolean createTable() {
        // Fetches the handle from ApiConfig again, so queries after table creation use that
        // database.
        db = ApiConfig.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS productextbarcodes ("+
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "uid INTEGER,"+
                "userId INTEGER,"+
                "productUid INTEGER," +
                "extBarcode TEXT," +
                "createdDatetime TEXT," +
                "UNIQUE(uid));");
        return true;
    }

    /**
     * Reads columns by position, from uid at 1 through createdDatetime at 5, skipping id at 0. It
     * closes any non-null cursor it is given and returns an empty list for a null or empty one.
     */
    private ArrayList<SyncProductExtBarcodes> parseCursor(Cursor cursor) {
        ArrayList<SyncProductExtBarcodes> list = new ArrayList<>();
        if (cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid               = cursor.getLong(1);
                    int userId             = cursor.getInt(2);
                    long productUid        = cursor.getLong(3);
                    String extBarcode      = cursor.getString(4);
                    String createdDatetime = cursor.getString(5);

                    SyncProductExtBarcodes extBarcodes = new SyncProductExtBarcodes();
                    extBarcodes.setUid(uid);
                    extBarcodes.setUserId(userId);
                    extBarcodes.setProductUid(productUid);
                    extBarcodes.setExtBarcode(extBarcode);
                    extBarcodes.setCreatedDatetime(createdDatetime);

                    list.add(extBarcodes);
                    cursor.moveToNext();
                }

            }
            cursor.close();
        }
        return list;
    }

    public ArrayList<SyncProductExtBarcodes> queryList(String selection, String[] selectionArgs) {
        return parseCursor(db.query("productextbarcodes", null, selection, selectionArgs, null, null, null));
    }


    /**
     * 取该商品最新的一条扩展条码
     */
    public SyncProductExtBarcodes getByProductUid(long productUid) {
        SyncProductExtBarcodes extBarcodes = null;
        // Ordering by id descending puts the most recently inserted row first. With rows of id 4
        // and 9 for the same product, the id 9 row is returned; the result is null when the
        // product has none.
        Cursor cursor = db.query("productextbarcodes", null, "productUid=?", new String[]{productUid + ""}, null, null, "id desc");
        if(null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                long uid               = cursor.getLong(1);
                int userId             = cursor.getInt(2);
                long tmpProductUid     = cursor.getLong(3);
                String extBarcode      = cursor.getString(4);
                String createdDatetime = cursor.getString(5);
                extBarcodes = new SyncProductExtBarcodes();
                extBarcodes.setUid(uid);
                extBarcodes.setUserId(userId);
                extBarcodes.setProductUid(tmpProductUid);
                extBarcodes.setExtBarcode(extBarcode);
                extBarcodes.setCreatedDatetime(createdDatetime);
                // Logs each barcode found.
                Logger.printConcatenated("chl","==extBarcode==",extBarcode);
            }
            cursor.close();
        }
        return extBarcodes;
    }

    /**
     * Returns every barcode of the product in query order, where getByProductUid keeps only one.
     */
    public ArrayList<SyncProductExtBarcodes> queryListByProductUid(long productUid) {
        return queryList("productUid=?", new String[]{productUid + ""});
    }


}
