/*
 * Reads unit conversion rows from productUnitExchange into SyncProductUnitExchange objects, each
 * giving how much of a product one unit stands for, with base, request and enable flags. Results
 * are sorted so base rows come first. A shared lazily built instance is used, and createTable
 * re-reads the database handle and ensures the table exists.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;
import app.log.Logger;
import app.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductUnitExchangeDao {
    private static ProductUnitExchangeDao instance;
    private SQLiteDatabase database;

    /**
     * Protected rather than private, so subclasses and this package can create instances besides
     * through getInstance.
     */
    protected ProductUnitExchangeDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductUnitExchangeDao getInstance() {
        if (instance == null) {
            instance = new ProductUnitExchangeDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        // One row per product and unit. exchangeQuantity is required, while isBase and isRequest
        // default to 0 and enable to 1 when an insert omits them.
        this.database.execSQL("CREATE TABLE IF NOT EXISTS productUnitExchange (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,productUid INTEGER,productUnitUid INTEGER,exchangeQuantity DECIMAL(10,2) NOT NULL,isBase INT(2) DEFAULT 0,isRequest INT(2) DEFAULT 0,enable INT(2) DEFAULT 1,UNIQUE(productUid, productUnitUid));");
        return true;
    }

    public ArrayList<SyncProductUnitExchange> query(String selection, String[] values) {
        ArrayList<SyncProductUnitExchange> list = new ArrayList<>();
        Logger.debug("GGG database = " + this.database + ", tbname = productUnitExchange, searchKeywords = " + selection + ", values = " + values);
        // isBase DESC puts rows with isBase 1 ahead of those with 0, so when a product has a base
        // unit it is the first element.
        Cursor cursor = this.database.query("productUnitExchange", null, selection, values, null, null, "isBase DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    long productUnitUid = cursor.getLong(3);
                    // The quantity is read as text and turned into a BigDecimal by
                    // NumberUtils.parseDecimal. The column is NOT NULL, so a stored value is
                    // always present.
                    BigDecimal exchangeQuantity = NumberUtils.parseDecimal(cursor.getString(4));
                    int isBase = cursor.getInt(5);
                    int isRequest = cursor.getInt(6);
                    int enable = cursor.getInt(7);
                    SyncProductUnitExchange productUnitExchange = new SyncProductUnitExchange();
                    productUnitExchange.setUserId(userId);
                    productUnitExchange.setProductUid(productUid);
                    productUnitExchange.setProductUnitUid(productUnitUid);
                    productUnitExchange.setExchangeQuantity(exchangeQuantity);
                    productUnitExchange.setIsBase(isBase);
                    productUnitExchange.setIsRequest(isRequest);
                    productUnitExchange.setEnable(enable);
                    list.add(productUnitExchange);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }
}
