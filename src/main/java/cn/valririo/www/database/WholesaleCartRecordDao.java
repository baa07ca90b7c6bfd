/*
 * Persists the wholesale shopping cart in wholesaleShoppingCartRecord so it can be rebuilt as
 * Product objects. insert stores one cart line per call with no duplicate check, and deleteByMode
 * and clearAll remove lines with raw SQL. query turns rows back into products by looking up each
 * productUid through ProductDao. Lines whose product ProductDao does not return as enabled are
 * left out of the result, but their rows remain in the table.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.log.Logger;
import cn.valririo.www.mo.Product;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 批发购物车记录的数据库操作类。
 */
public class WholesaleCartRecordDao {

    private static WholesaleCartRecordDao instance;

    public static synchronized WholesaleCartRecordDao getInstance() {
        if (instance == null) {
            instance = new WholesaleCartRecordDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private WholesaleCartRecordDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        // The only uniqueness is on id, so one productUid can appear in several rows, one per
        // insert.
        String sql = "CREATE TABLE IF NOT EXISTS wholesaleShoppingCartRecord ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid INTEGER,"
                + "showSellPrice decimal(10,5),"
                + "manualDiscount decimal(10,5),"
                + "manualDiacountType INTEGER,"
                + "qty decimal(10,5),"
                + "remarks TEXT,"
                + "batchId INTEGER,"
                + "mode INTEGER,"
                + "UNIQUE(id));";
        Logger.debug("xxx--->sql====" + sql);
        database.execSQL(sql);

        return true;
    }


    /**
     * 新增一条购物车记录。
     */
    public synchronized void insert(Product product) {
        ContentValues cv = new ContentValues();
        // Only the product's uid is stored. Price, discount and quantity are saved as decimal text
        // through NumberUtils so toProductList can read them back with stringToDecimal.
        cv.put("productUid", product.getSdkProduct().getUid());
        cv.put("showSellPrice", NumberUtils.decimalToString(product.getShowSellPrice()));//商品的售价
        cv.put("manualDiscount", NumberUtils.decimalToString(product.getManualDiscount()));//手工打折的值
        cv.put("manualDiacountType", product.getManualDiacountType());//手工打折的类型
        cv.put("qty", NumberUtils.decimalToString(product.getQty()));
        cv.put("remarks", product.getRemarks());
        cv.put("batchId", product.getBatchId());
        cv.put("mode", product.getMode());
        database.insert("wholesaleShoppingCartRecord", null, cv);
    }


    /**
     * 删除某一种模式下的购物车记录
     */
    public synchronized void deleteByMode(int mode) {
        // mode is an int concatenated into the SQL, so it cannot carry quotes; for example, mode 2
        // deletes every row whose mode is 2.
        String sql = "delete from wholesaleShoppingCartRecord where mode=" + mode;
        database.execSQL(sql);
    }

    /**
     * 清空所有购物车记录。
     */
    public synchronized void clearAll() {
        String sql = "delete from wholesaleShoppingCartRecord";
        database.execSQL(sql);
    }


    /**
     * selection and selectionArgs are passed as given; null for both returns every line, with no
     * order requested.
     */
    public List<Product> query(String selection, String[] selectionArgs) {
        Cursor cursor = database.query("wholesaleShoppingCartRecord", null, selection, selectionArgs, null, null, null);
        return toProductList(cursor);
    }

    private List<Product> toProductList(Cursor cursor) {
        List<Product> result = new LinkedList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A null projection yields the columns in table order: 0 id, 1 productUid
                    // through 8 mode.
                    int i = 1;

                    long sdkProductId = cursor.getLong(i++);

                    String showSellPriceStr = cursor.getString(i++);//商品的售价
                    BigDecimal showSellPrice;
                    showSellPrice = NumberUtils.stringToDecimal(showSellPriceStr);

                    String manualDiscountStr = cursor.getString(i++);//手工打折的值
                    BigDecimal manualDiscount;
                    manualDiscount = NumberUtils.stringToDecimal(manualDiscountStr);

                    int manualDiacountType = cursor.getInt(i++);//手工打折的类型

                    String buyQtyStr = cursor.getString(i++);//购买数量
                    BigDecimal buyQty;
                    buyQty = NumberUtils.stringToDecimal(buyQtyStr);


                    String remarks = cursor.getString(i++);
                    long batchId = cursor.getLong(i++);
                    int mode = cursor.getInt(i++);


                    // One ProductDao lookup per row; when the product is missing or not enabled
                    // the line is skipped, so the result can be shorter than the row count.
                    SdkProduct sdkProduct = ProductDao.getInstance().getEnabledProductByUid(sdkProductId);
                    if (sdkProduct != null) {
                        // The stored price, discount, type, remarks, batch and mode are set after
                        // construction, so they override anything the constructor set.
                        Product product = new Product(sdkProduct, buyQty);
                        product.setShowSellPrice(showSellPrice);
                        product.setManualDiscount(manualDiscount);
                        product.setManualDiacountType(manualDiacountType);
                        product.setRemarks(remarks);
                        product.setBatchId(batchId);
                        product.setMode(mode);

                        result.add(product);
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // Never null; empty when the cursor is null or has no rows.
        return result;
    }
}
