package cn.valririo.www.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Products created after the stock-taking plan in progress (tempProduct table, see
 * PlanStockManager), for the "added during the plan" list. Cursor columns are tempProduct's
 * (uid, name, barcode, stock, ...), with _id and oldStock (the stock).
 */
public class PlanAddedProductDao {

    private static PlanAddedProductDao instance;

    private PlanAddedProductDao() {
    }

    public static synchronized PlanAddedProductDao getInstance() {
        if (instance == null) {
            instance = new PlanAddedProductDao();
        }
        return instance;
    }

    /** The added products of the categories (all of them for no uids or -999 first), in the order received. */
    public Cursor queryAddedProducts(long[] categoryUids) {
        app.data.dao.TempProductDao.getInstance().createTable();
        List<String> args = new ArrayList<>();
        String sql = "SELECT product.*, product.uid AS _id, product.stock AS oldStock FROM tempProduct product WHERE 1=1"
                + PlanProductDao.categoryClause(categoryUids, args) + " ORDER BY product.id";
        return DatabaseHolder.getDatabase().rawQuery(sql, args.toArray(new String[0]));
    }
}
