package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.ProductStock;
import app.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductStockDao {
    private static ProductStockDao instance;
    private SQLiteDatabase database;

    private ProductStockDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductStockDao getInstance() {
        if (instance == null) {
            instance = new ProductStockDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        this.database.execSQL("CREATE TABLE IF NOT EXISTS productStocks (id INTEGER PRIMARY KEY AUTOINCREMENT,productUid INTEGER,stock DECIMAL(10,5),UNIQUE(productUid));");
        return true;
    }

    /**
     * Drops the table and creates it again, which discards every stored stock row.
     */
    public boolean recreateTable() {
        if (DatabaseHolder.tableExists("productStocks")) {
            DatabaseHolder.dropTable("productStocks");
        }
        createTable();
        return true;
    }

    /**
     * All rows go in under one transaction, so a large batch is committed once. Stock is stored as
     * the string from NumberUtils.formatDecimal.
     */
    public synchronized void insertAll(ProductStock[] productStocks) {
        this.database.beginTransaction();
        try {
            for (ProductStock ps : productStocks) {
                ContentValues values = new ContentValues();
                values.put("productUid", Long.valueOf(ps.getProductUid()));
                values.put("stock", NumberUtils.formatDecimal(ps.getStock()));
                this.database.insert("productStocks", null, values);
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void updateProductStock() {
        if (DatabaseHolder.tableExists("productStocks")) {
            // There is no WHERE clause, so every product row is updated. A product with no
            // matching productStocks row gets stock set to NULL by the empty subquery.
            this.database.execSQL("UPDATE product SET stock=(SELECT stock FROM productStocks WHERE product.uid=productStocks.productUid)");
        }
    }

    // Rebuilds a table of stock entries whose product is not in the product table, and queries it
    public Cursor queryNotExistProductUids() {
        // Drops the previous result first, because the following CREATE TABLE has no IF NOT
        // EXISTS. The caller owns the returned cursor and must close it.
        DatabaseHolder.dropTable("notExistProductUids");
        this.database.execSQL("CREATE TABLE notExistProductUids AS SELECT productUid FROM productStocks ps WHERE ps.productUid NOT IN (SELECT uid FROM product)");
        return this.database.query("notExistProductUids", null, null, null, null, null, null);
    }

    // ---- names other callers use for the methods above ----

    /** Empties productStocks (drops and creates it again). */
    public boolean clear() {
        return recreateTable();
    }

    public void saveStocks(ProductStock[] productStocks) {
        insertAll(productStocks);
    }

    /** Copies the saved stocks into the product table. */
    public void applyStocks() {
        updateProductStock();
    }

    /** Copies the saved stocks into the product table (the name the retail main screen uses). */
    public void finishStockUpdate() {
        updateProductStock();
    }

    /** Empties productStocks (the stock-taking download's name for clear). */
    public boolean clearTable() {
        return recreateTable();
    }

    public void insertStocks(ProductStock[] productStocks) {
        insertAll(productStocks);
    }

    /** Copies the downloaded stocks into the product table. */
    public void finishSync() {
        updateProductStock();
    }

    public Cursor queryPendingUids() {
        return queryNotExistProductUids();
    }
}
