package app.data.dao;

import android.content.ContentValues;

import cn.valririo.www.vo.SdkProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Products created after the stock-taking plan in progress (tempProduct table, filled page by
 * page from the server when a plan is opened). The screens drop the table between plans, so it
 * is created again before rows are written.
 */
public class PlanStockManager {

    private static PlanStockManager instance;
    /** Whether tempProduct is known to exist since the last drop. */
    private static volatile boolean tableReady;

    private PlanStockManager() {
    }

    public static synchronized PlanStockManager getInstance() {
        if (instance == null) {
            instance = new PlanStockManager();
        }
        return instance;
    }

    /** Forgets that the table exists (after it may have been dropped), so the next write creates it. */
    public static void clearCache() {
        tableReady = false;
    }

    private static void ensureTable() {
        if (!tableReady) {
            TempProductDao.getInstance().createTable();
            tableReady = true;
        }
    }

    /** Stores one page of products (a null page stores nothing). */
    public void addProducts(SdkProduct[] products) {
        ensureTable();
        if (products == null || products.length == 0) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.beginTransaction();
        try {
            for (SdkProduct p : products) {
                ContentValues v = new ContentValues();
                v.put("uid", p.getUid());
                v.put("categoryUid", p.getCategoryUid());
                v.put("barcode", p.getBarcode());
                v.put("name", p.getName());
                v.put("stock", p.getStock() == null ? null : p.getStock().toPlainString());
                v.put("buyPrice", p.getBuyPrice() == null ? null : p.getBuyPrice().toPlainString());
                v.put("sellPrice", p.getSellPrice() == null ? null : p.getSellPrice().toPlainString());
                v.put("attribute1", p.getAttribute1());
                v.put("attribute2", p.getAttribute2());
                v.put("attribute4", p.getAttribute4());
                v.put("enable", p.getEnable());
                db.insertWithOnConflict("tempProduct", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Empties the table, creating it if it was dropped. */
    public void clear() {
        clearCache();
        ensureTable();
        DatabaseHelper.getDatabase().delete("tempProduct", null, null);
    }
}
