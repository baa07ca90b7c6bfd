/*
 * Keeps per-product special prices, each tied to a category and a customer, and picks the one that
 * applies to a given product, category and customer. A lazily created, synchronized singleton
 * holds the database handle; createTable refreshes it and builds the table plus three
 * single-column indexes. query returns raw matches for any WHERE clause. findByKeys reads the rows
 * for one key triple, fills in defaults and decides whether the first row is usable.
 * queryCustomerPrice is another name for findByKeys.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import app.log.Logger;
import cn.valririo.www.util.IndustryChecks;
import app.util.ListUtils;
import app.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductCustomerPriceDao {

    private SQLiteDatabase database;

    private static ProductCustomerPriceDao instance;

    private ProductCustomerPriceDao() {
        database = DatabaseProvider.getDatabase();
    }

    public static synchronized ProductCustomerPriceDao getInstance() {
        if (instance == null) {
            instance = new ProductCustomerPriceDao();
        }

        return instance;
    }

    public boolean createTable() {

        database = DatabaseProvider.getDatabase();

        // Only uid is unique, so the same productUid, categoryUid and customerUid can appear on
        // several rows. This is why findByKeys has to choose from a list.
        String createOrdersTable = "CREATE TABLE IF NOT EXISTS productcustomerprice (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid BIGINT(19) NOT NULL," +
                "userId INT(10) NOT NULL," +
                "productUid BIGINT(19) NOT NULL," +
                "customerUserId INT(10) DEFAULT NULL," +
                "categoryUid BIGINT(19) NOT NULL," +
                "price DECIMAL(13,5)," +
                "customerUid INTEGER," +
                "salable INT," +
                "minQuantity DECIMAL," +
                "baseQuantity DECIMAL," +
                "UNIQUE(uid));";
        database.execSQL(createOrdersTable);

        // 创建索引
        String sql = "CREATE INDEX IF NOT EXISTS `productUidIdx` ON `productcustomerprice` (`productUid`);";
        database.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `categoryUidIdx` ON `productcustomerprice` (`categoryUid`);";
        database.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `customerUidIdx` ON `productcustomerprice` (`customerUid`);";
        database.execSQL(sql);

        return true;
    }

    /**
     * Returns every row matching the clause in cursor order, or an empty list when none match.
     * Unlike findByKeys, it applies no defaults: the price, minQuantity and baseQuantity strings
     * go to NumberUtils.parse as read, null included.
     */
    public ArrayList<SyncProductCustomerPrice> query(String selection, String[] values) {
        ArrayList<SyncProductCustomerPrice> prices = new ArrayList<>();

        Logger.debug("GGG database = " + database + ", tbname = productcustomerprice, searchKeywords = " + selection + ", values = " + values);
        Cursor cursor = database.query("productcustomerprice", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Indexes 0 to 10 follow the CREATE TABLE order, since the query passes null
                    // for the columns and gets every column.
                    int id = cursor.getInt(0);
                    long uid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    long productUid = cursor.getLong(3);
                    int customerUserId = cursor.getInt(4);
                    long categoryUid = cursor.getLong(5);
                    String priceStr = cursor.getString(6);
                    long customerUid = cursor.getLong(7);
                    int salable = cursor.getInt(8);
                    String minQuantityStr = cursor.getString(9);
                    String baseQuantityStr = cursor.getString(10);

                    SyncProductCustomerPrice price = new SyncProductCustomerPrice();
                    price.setId(id);
                    price.setUid(uid);
                    price.setUserId(userId);
                    price.setProductUid(productUid);
                    price.setCustomerUserId(customerUserId);
                    price.setCategoryUid(categoryUid);
                    price.setPrice(NumberUtils.parse(priceStr));
                    price.setCustomerUid(customerUid);
                    price.setSalable(salable);
                    price.setMinQuantity(NumberUtils.parse(minQuantityStr));
                    price.setBaseQuantity(NumberUtils.parse(baseQuantityStr));

                    prices.add(price);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return prices;
    }

    /**
     * Returns the first matching row when its price is set and either its salable flag is 1 or the
     * industry is not wholesale; otherwise returns null. Rows after the first are read but never
     * chosen.
     */
    public SyncProductCustomerPrice findByKeys(long productUid, long categoryUid, long customerUid) {
        String[] values = {productUid + "", categoryUid + "", customerUid + ""};

        ArrayList<SyncProductCustomerPrice> prices = new ArrayList<>();

        // The three keys are bound as strings built from the longs; for example, 12, 3 and 45
        // become {"12", "3", "45"}.
        Cursor cursor = database.query("productcustomerprice", null, "productUid=? AND categoryUid=? AND customerUid=?", values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    long uid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    productUid = cursor.getLong(3);
                    int customerUserId = cursor.getInt(4);
                    categoryUid = cursor.getLong(5);
                    String priceStr = cursor.getString(6);
                    customerUid = cursor.getLong(7);
                    int salable = cursor.getInt(8);
                    String minQuantityStr = cursor.getString(9);
                    String baseQuantityStr = cursor.getString(10);

                    SyncProductCustomerPrice price = new SyncProductCustomerPrice();
                    price.setId(id);
                    price.setUid(uid);
                    price.setUserId(userId);
                    price.setProductUid(productUid);
                    price.setCustomerUserId(customerUserId);
                    price.setCategoryUid(categoryUid);
                    // A null price stays null so the checks below can reject the row. A missing
                    // minQuantity or baseQuantity defaults to 1.
                    price.setPrice(priceStr == null ? null : NumberUtils.parse(priceStr));
                    price.setCustomerUid(customerUid);
                    price.setSalable(salable);
                    price.setMinQuantity(minQuantityStr == null ? BigDecimal.ONE : NumberUtils.parse(minQuantityStr));
                    price.setBaseQuantity(baseQuantityStr == null ? BigDecimal.ONE : NumberUtils.parse(baseQuantityStr));

                    prices.add(price);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }


        // A salable row with a price is returned whatever the industry is.
        if (ListUtils.isNotEmpty(prices)) {
            SyncProductCustomerPrice customerPrice = prices.get(0);
            if (customerPrice.getSalable() == 1 && customerPrice.getPrice() != null) {
                return customerPrice;
            }
        }

        // Reached only when the first row is not salable or has no price. Example: a row with
        // salable 0 and price 9.90 is returned outside wholesale and gives null in wholesale. A
        // row with no price gives null either way.
        if (ListUtils.isNotEmpty(prices)) {
            SyncProductCustomerPrice customerPrice = prices.get(0);

            if (IndustryChecks.isWholesale()) {
                if (customerPrice.getSalable() == 1 && customerPrice.getPrice() != null) {
                    return customerPrice;
                }
            } else {
                if (customerPrice.getPrice() != null) {
                    return customerPrice;
                }
            }
        }


        // No rows, or a first row that fails the checks, give null, and callers must handle that
        // case.
        return null;
    }

    // ---- names other callers use for the methods above ----

    public SyncProductCustomerPrice queryCustomerPrice(long productUid, long categoryUid, long customerUid) {
        return findByKeys(productUid, categoryUid, customerUid);
    }
}
