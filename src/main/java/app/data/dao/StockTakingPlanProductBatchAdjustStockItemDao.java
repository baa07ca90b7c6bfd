/*
 * Single shared ColumnsTableDao for the StockTakingPlanProductBatchAdjustStockItem table. It is a
 * separate table from the StockTakingPlanProductBatchStockItem rows that
 * StockTakingPlanProductBatchStockItemDao saves per participant.
 */
package app.data.dao;

/**
 * DAO of the StockTakingPlanProductBatchAdjustStockItem table.
 */
public class StockTakingPlanProductBatchAdjustStockItemDao extends ColumnsTableDao {

    private static StockTakingPlanProductBatchAdjustStockItemDao instance;

    private StockTakingPlanProductBatchAdjustStockItemDao() {
        super("StockTakingPlanProductBatchAdjustStockItem", "");
    }

    /**
     * Synchronized lazy creation, so only one instance is ever built.
     */
    public static synchronized StockTakingPlanProductBatchAdjustStockItemDao getInstance() {
        if (instance == null) {
            instance = new StockTakingPlanProductBatchAdjustStockItemDao();
        }
        return instance;
    }
}
