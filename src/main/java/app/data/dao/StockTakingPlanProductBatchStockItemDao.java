package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import java.util.ArrayList;

/**
 * DAO of the StockTakingPlanProductBatchStockItem table; rows are read as SyncStockTakingPlanProductBatchStockItem.
 */
public class StockTakingPlanProductBatchStockItemDao extends EntityTableDao<SyncStockTakingPlanProductBatchStockItem> {

    private static StockTakingPlanProductBatchStockItemDao instance;

    private StockTakingPlanProductBatchStockItemDao() {
        super("StockTakingPlanProductBatchStockItem", SyncStockTakingPlanProductBatchStockItem.class);
    }

    public static synchronized StockTakingPlanProductBatchStockItemDao getInstance() {
        if (instance == null) {
            instance = new StockTakingPlanProductBatchStockItemDao();
        }
        return instance;
    }

    /**
     * Stores a participant's count of one batch: rewrites the row of the same plan, participant,
     * product and batch number, or adds it (with a new uid when it has none).
     */
    public long save(SyncStockTakingPlanProductBatchStockItem item) {
        String where = "stockTakingPlanUid=? AND participantUid=? AND productUid=? AND productBatchNo=?";
        String[] args = {String.valueOf(item.getStockTakingPlanUid()), String.valueOf(item.getParticipantUid()),
                String.valueOf(item.getProductUid()), String.valueOf(item.getProductBatchNo())};
        SyncStockTakingPlanProductBatchStockItem stored = queryFirst(where, args);
        if (stored != null) {
            item.setUid(stored.getUid());
            return update(item, where, args);
        }
        if (item.getUid() == 0) {
            item.setUid(app.util.NumberUtils.generateTimestampId());
        }
        return insert(item);
    }

    public int deleteByWhere(String selection, String[] selectionArgs) {
        return delete(selection, selectionArgs);
    }

    public java.util.ArrayList<SyncStockTakingPlanProductBatchStockItem> queryByWhere(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs, "id");
    }

    public java.util.ArrayList<SyncStockTakingPlanProductBatchStockItem> queryByProductUid(long productUid) {
        return query("productUid=?", new String[]{String.valueOf(productUid)}, "id");
    }

    /** The participant's counted quantity of the product over all batches (taking units), or null when none is counted. */
    public java.math.BigDecimal queryTakingStock(long planUid, long participantUid, long productUid) {
        return sum("takingStock", planUid, participantUid, productUid);
    }

    /** The same count in the product's base unit, or null when none is counted. */
    public java.math.BigDecimal queryBaseStock(long planUid, long participantUid, long productUid) {
        return sum("baseUnitStock", planUid, participantUid, productUid);
    }

    private java.math.BigDecimal sum(String column, long planUid, long participantUid, long productUid) {
        java.math.BigDecimal total = null;
        android.database.Cursor c = db().query(tableName, new String[]{column},
                "stockTakingPlanUid=? AND participantUid=? AND productUid=?",
                new String[]{String.valueOf(planUid), String.valueOf(participantUid), String.valueOf(productUid)},
                null, null, null);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    java.math.BigDecimal v = new java.math.BigDecimal(c.getString(0));
                    total = total == null ? v : total.add(v);
                }
            }
        } finally {
            c.close();
        }
        return total;
    }
}
