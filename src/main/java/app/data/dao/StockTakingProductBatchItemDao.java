package app.data.dao;

/**
 * DAO of the StockTakingProductBatchItem table.
 */
public class StockTakingProductBatchItemDao extends ColumnsTableDao {

    private static StockTakingProductBatchItemDao instance;

    private StockTakingProductBatchItemDao() {
        super("StockTakingProductBatchItem", "`newStock` DECIMAL(20,6), `participantUid` INTEGER, `productBatchNo` TEXT, `productUid` INTEGER, `takingStock` DECIMAL(20,6), `takingStockUnitUid` INTEGER, `productUnitName` TEXT, `remark` TEXT");
    }

    public static synchronized StockTakingProductBatchItemDao getInstance() {
        if (instance == null) {
            instance = new StockTakingProductBatchItemDao();
        }
        return instance;
    }
}
