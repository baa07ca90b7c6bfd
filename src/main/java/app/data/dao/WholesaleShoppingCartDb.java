/*
 * Persists wholesale shopping cart lines and restores them as Product objects. insert writes a
 * product's uid, price, discount, quantity, remarks, batch and mode, storing the amounts as
 * formatted text. query reads the rows back and rebuilds each line from the current product looked
 * up through ProductDao. clear empties the cart, while deleteByMode removes only the lines of one
 * mode. All methods use the one handle cached by the singleton and reloaded by createTable.
 */
package app.data.dao;

import cn.valririo.www.database.ProductDao;
import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import app.util.NumberUtils;
import app.log.Logger;

public class WholesaleShoppingCartDb {

    private static WholesaleShoppingCartDb instance;
    private SQLiteDatabase database;

    private WholesaleShoppingCartDb() {
        database = ApiConfig.getDatabase();
    }

    public static synchronized WholesaleShoppingCartDb getInstance() {
        if (instance == null) {
            instance = new WholesaleShoppingCartDb();
        }
        return instance;
    }


    public boolean createTable() {
        database = ApiConfig.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS wholesaleShoppingCartRecord (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("productUid INTEGER,");
        sb.append("showSellPrice decimal(10,5),");
        sb.append("manualDiscount decimal(10,5),");
        sb.append("manualDiacountType INTEGER,");
        sb.append("qty decimal(10,5),");
        sb.append("remarks TEXT,");
        sb.append("batchId INTEGER,");
        sb.append("mode INTEGER,");
        // Several rows may hold the same productUid; only id has to differ.
        sb.append("UNIQUE(id));");
        String sql = sb.toString();
        Logger.printChunked("xxx--->sql====" + sql);
        database.execSQL(sql);
        return true;
    }

    public synchronized void clear() {
        // Removes every cart line, whatever its mode.
        database.execSQL("delete from wholesaleShoppingCartRecord");
    }

    public synchronized void deleteByMode(int mode) {
        // Because mode is an int, concatenating it puts a plain number into the SQL. For example,
        // mode 2 gives where mode=2.
        database.execSQL("delete from wholesaleShoppingCartRecord where mode=" + mode);
    }

    /**
     * Each call appends a new line, even for a product already in the cart, and AUTOINCREMENT
     * assigns the id. BigDecimal amounts are stored as the text from NumberUtils.formatDefault and
     * parsed back with NumberUtils.parseDecimal in toProductList.
     */
    public synchronized void insert(Product product) {
        ContentValues values = new ContentValues();
        values.put("productUid", product.getSdkProduct().getUid());
        values.put("showSellPrice", NumberUtils.formatDefault(product.getShowSellPrice()));
        values.put("manualDiscount", NumberUtils.formatDefault(product.getManualDiscount()));
        values.put("manualDiacountType", product.getManualDiacountType());
        values.put("qty", NumberUtils.formatDefault(product.getQty()));
        values.put("remarks", product.getRemarks());
        values.put("batchId", product.getBatchId());
        values.put("mode", product.getMode());
        database.insert("wholesaleShoppingCartRecord", null, values);
    }

    /**
     * Selection and args pass straight to SQLiteDatabase.query, and rows come back in no specified
     * order.
     */
    public List<Product> query(String selection, String[] selectionArgs) {
        Cursor cursor = database.query("wholesaleShoppingCartRecord", null, selection, selectionArgs, null, null, null);
        return toProductList(cursor);
    }

    private List<Product> toProductList(Cursor cursor) {
        List<Product> list = new LinkedList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The indexes follow createTable: productUid at 1 through mode at 8, with id
                    // at 0 not read.
                    long productUid = cursor.getLong(1);
                    BigDecimal showSellPrice = NumberUtils.parseDecimal(cursor.getString(2));
                    BigDecimal manualDiscount = NumberUtils.parseDecimal(cursor.getString(3));
                    int manualDiacountType = cursor.getInt(4);
                    BigDecimal qty = NumberUtils.parseDecimal(cursor.getString(5));
                    String remarks = cursor.getString(6);
                    long batchId = cursor.getLong(7);
                    int mode = cursor.getInt(8);

                    // A line whose product uid no longer resolves through ProductDao is left out
                    // of the list but stays in the table, so the list can be shorter than the row
                    // count.
                    SdkProduct sdkProduct = ProductDao.getInstance().getProductByUid(productUid);
                    if (sdkProduct != null) {
                        // The stored qty goes into the constructor, and the other saved fields are
                        // then set on the freshly loaded product.
                        Product product = new Product(sdkProduct, qty);
                        product.setShowSellPrice(showSellPrice);
                        product.setManualDiscount(manualDiscount);
                        product.setManualDiacountType(manualDiacountType);
                        product.setRemarks(remarks);
                        product.setBatchId(batchId);
                        product.setMode(mode);

                        list.add(product);
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }
}
