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
}
