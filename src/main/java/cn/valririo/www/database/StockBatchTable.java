/*
 * Reads stock-taking batch rows into item objects with one raw SQL query whose optional WHERE
 * clause comes from the caller, aliasing the table as pbi and ordering by id. The two other query
 * methods return the same result, and the private helpers turn missing or null columns into 0 or
 * null instead of throwing.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import app.data.dao.StockTakingProductBatchItemDao;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The checked batches of the stock-taking plan in progress (StockTakingProductBatchItem table, as
 * downloaded for the plan), read as batch stock items: product, batch number, the counted
 * quantity (takingStock, in takingStockUnitUid) and the resulting stock (newStock). Selections
 * may name the table as "pbi".
 */
public class StockBatchTable {

    private static StockBatchTable instance;

    private StockBatchTable() {
    }

    public static synchronized StockBatchTable getInstance() {
        if (instance == null) {
            instance = new StockBatchTable();
        }
        return instance;
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> query(String selection, String[] selectionArgs) {
        ArrayList<SyncStockTakingPlanProductBatchStockItem> list = new ArrayList<>();
        // The selection is pasted into the SQL as written, so it must use pbi or bare column names
        // and bind its values through selectionArgs; a null or empty selection reads every row,
        // e.g. ("pbi.productUid=?", {"7"}) gives SELECT pbi.* FROM ... pbi WHERE pbi.productUid=?
        // ORDER BY pbi.id.
        String sql = "SELECT pbi.* FROM " + StockTakingProductBatchItemDao.getInstance().getTableName() + " pbi"
                + (selection == null || selection.isEmpty() ? "" : " WHERE " + selection) + " ORDER BY pbi.id";
        Cursor c = DatabaseHolder.getDatabase().rawQuery(sql, selectionArgs);
        try {
            while (c.moveToNext()) {
                SyncStockTakingPlanProductBatchStockItem item = new SyncStockTakingPlanProductBatchStockItem();
                item.setUid(getLong(c, "uid"));
                item.setParticipantUid(getLong(c, "participantUid"));
                item.setProductUid(getLong(c, "productUid"));
                item.setProductBatchNo(getString(c, "productBatchNo"));
                item.setTakingStock(getDecimal(c, "takingStock"));
                // Read here rather than through getLong so that a missing or null unit stays null
                // instead of becoming 0.
                int unit = c.getColumnIndex("takingStockUnitUid");
                item.setTakingStockUnitUid(unit < 0 || c.isNull(unit) ? null : c.getLong(unit));
                item.setNewStock(getDecimal(c, "newStock"));
                list.add(item);
            }
        } finally {
            // Closing in finally frees the cursor even when a BigDecimal parse throws partway
            // through the rows.
            c.close();
        }
        return list;
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> queryCheckedItems(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> queryBatchStockItems(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0L : c.getLong(i);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    /**
     * The decimal is parsed from the column's text, so a stored value that is not a number throws
     * NumberFormatException.
     */
    private static BigDecimal getDecimal(Cursor c, String column) {
        String s = getString(c, column);
        return s == null ? null : new BigDecimal(s);
    }
}
