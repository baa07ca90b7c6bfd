package cn.valririo.www.database;

import android.database.Cursor;

import app.data.dao.StockQueryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of a category stock-taking plan, as the summary screens list them: the counted
 * stock of the plan (tempSummaryStockTaking, see StockQueryManager) beside each product's book
 * stock. Cursors have product's columns (so "product.uid", "product.name" and
 * "product.barcode" resolve), _id, oldStock (the book stock), realStock (the counted stock) and
 * productUnitName (the base unit).
 */
public class PlanProductDao {

    private static final String COLUMNS = "product.*, product.uid AS _id, product.stock AS oldStock,"
            + " s.newStock AS realStock, pu.name AS productUnitName";
    private static final String UNIT_JOIN = " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid"
            + " AND ex.isBase=1 AND ex.enable=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid";

    private static PlanProductDao instance;

    private PlanProductDao() {
    }

    public static synchronized PlanProductDao getInstance() {
        if (instance == null) {
            instance = new PlanProductDao();
        }
        return instance;
    }

    private static String summaryTable() {
        return StockQueryManager.getInstance().getTableName();
    }

    /**
     * The counted products of the categories: type 2, all of them; 3, counted more than the book
     * stock; 4, counted less; 1, either; in the order they were counted.
     */
    public Cursor querySummary(int type, long[] categoryUids) {
        List<String> args = new ArrayList<>();
        String sql = "SELECT " + COLUMNS + " FROM " + summaryTable() + " s INNER JOIN product ON product.uid=s.productUid"
                + UNIT_JOIN + " WHERE 1=1";
        if (type != 2) {
            sql += " AND product.stock " + operator(type) + " s.newStock";
        }
        sql += categoryClause(categoryUids, args) + " GROUP BY product.uid ORDER BY MIN(s.id)";
        return DatabaseHolder.getDatabase().rawQuery(sql, args.toArray(new String[0]));
    }

    /** How many products querySummary(type, categoryUids) lists. */
    public long countByType(int type, long... categoryUids) {
        Cursor c = querySummary(type, categoryUids);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Enabled products of the categories not counted yet (no realStock column); with
     * hideZeroStock, only those with stock other than zero.
     */
    public Cursor queryLackProducts(List<Long> categoryUids, boolean hideZeroStock) {
        List<String> args = new ArrayList<>();
        long[] uids = null;
        if (categoryUids != null) {
            uids = new long[categoryUids.size()];
            for (int i = 0; i < uids.length; i++) {
                uids[i] = categoryUids.get(i);
            }
        }
        String sql = "SELECT product.*, product.uid AS _id, product.stock AS oldStock FROM product"
                + " WHERE product.enable=1" + (hideZeroStock ? " AND product.stock<>0" : "")
                + categoryClause(uids, args)
                + " AND product.uid NOT IN (SELECT productUid FROM " + summaryTable() + " WHERE productUid IS NOT NULL)"
                + " ORDER BY product.id";
        return DatabaseHolder.getDatabase().rawQuery(sql, args.toArray(new String[0]));
    }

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

    /** " AND product.categoryUid IN (?,...)"; empty for no uids or -999 first (all categories). */
    static String categoryClause(long[] categoryUids, List<String> args) {
        if (categoryUids == null || categoryUids.length == 0 || categoryUids[0] == -999L) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" AND product.categoryUid IN (");
        for (int i = 0; i < categoryUids.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(categoryUids[i]));
        }
        return sb.append(")").toString();
    }
}
