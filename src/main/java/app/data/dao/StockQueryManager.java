package app.data.dao;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The counted stock of the stock-taking plan in progress, as the server summarises every
 * participant's counts (tempSummaryStockTaking table, one SyncStockTakingItem per product).
 * The screens fill it page by page when a plan is opened and empty it before the next plan.
 */
public class StockQueryManager extends EntityTableDao<SyncStockTakingItem> {

    private static StockQueryManager instance;

    private StockQueryManager() {
        super("tempSummaryStockTaking", SyncStockTakingItem.class);
    }

    public static synchronized StockQueryManager getInstance() {
        if (instance == null) {
            instance = new StockQueryManager();
            instance.createTable();
        }
        return instance;
    }

    public ArrayList<SyncStockTakingItem> queryItems(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /** Stores one page of counted items (a null page stores nothing). */
    public void addItems(SyncStockTakingItem[] items) {
        if (items == null || items.length == 0) {
            return;
        }
        createTable();
        insertAll(Arrays.asList(items));
    }

    /** Empties the table (creating it, with any missing column, first). */
    public void reset() {
        createTable();
        clearData();
    }

    /**
     * Counts the counted products of the categories whose count differs from the book stock:
     * mode 3, counted more than the stock (surplus); mode 4, counted less (shortage); mode 1,
     * either; any other mode, counted equal. No category uid, or -999 first, counts all.
     */
    public long countByScope(int mode, long... categoryUids) {
        return countByMode(tableName, mode, categoryUids);
    }

    static long countByMode(String table, int mode, long... categoryUids) {
        List<String> args = new ArrayList<>();
        String sql = "SELECT COUNT(DISTINCT p.uid) FROM " + table + " s INNER JOIN product p ON p.uid=s.productUid"
                + " WHERE p.stock " + operator(mode) + " s.newStock" + categoryClause("p", categoryUids, args);
        Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, args.toArray(new String[0]));
        try {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    /** The comparison of book stock with counted stock that a summary mode selects. */
    static String operator(int mode) {
        switch (mode) {
            case 1:
                return "<>";
            case 3:
                return "<";
            case 4:
                return ">";
            default:
                return "=";
        }
    }

    /**
     * " AND alias.categoryUid IN (?,...)" with the uids added to args; empty when there are no
     * uids or the first is -999 (all categories).
     */
    static String categoryClause(String alias, long[] categoryUids, List<String> args) {
        if (categoryUids == null || categoryUids.length == 0 || categoryUids[0] == -999L) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" AND ").append(alias).append(".categoryUid IN (");
        for (int i = 0; i < categoryUids.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(categoryUids[i]));
        }
        return sb.append(")").toString();
    }
}
