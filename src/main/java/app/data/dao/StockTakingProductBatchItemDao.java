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

    /** Empties the table, creating it first if needed. */
    public void clearTable() {
        createTable();
        delete(null, null);
    }

    /**
     * The counted batches of the product, as columns batch number, counted quantity, unit name and
     * _id. Single-person plans (single true) count in the base unit (newStock); the others show
     * the quantity in the unit it was counted in (takingStock).
     */
    public android.database.Cursor queryBatchesByUid(long productUid, boolean single) {
        String table = tableName + " item LEFT JOIN productUnitExchange ex ON (item.productUid=ex.productUid"
                + " AND ex.isBase=1 AND ex.enable=1) LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid";
        String[] columns = single
                ? new String[]{"item.productBatchNo", "item.newStock", "pu.name AS productUnitName", "item.id AS _id"}
                : new String[]{"item.productBatchNo", "item.takingStock",
                "IFNULL(item.productUnitName, pu.name) AS productUnitName", "item.id AS _id"};
        return db().query(table, columns, "item.productUid=?", new String[]{String.valueOf(productUid)},
                null, null, "item.id");
    }
}
