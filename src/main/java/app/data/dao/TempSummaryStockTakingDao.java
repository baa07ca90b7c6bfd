/*
 * Single shared ColumnsTableDao for tempSummaryStockTaking, the table StockQueryManager also uses.
 */
package app.data.dao;

/**
 * DAO of the tempSummaryStockTaking table.
 */
public class TempSummaryStockTakingDao extends ColumnsTableDao {

    private static TempSummaryStockTakingDao instance;

    private TempSummaryStockTakingDao() {
        // Declares productUid and newStock, the two columns StockQueryManager.countByMode joins to
        // product and compares with the book stock.
        super("tempSummaryStockTaking", "`newStock` DECIMAL(20,6), `productUid` INTEGER");
    }

    public static synchronized TempSummaryStockTakingDao getInstance() {
        if (instance == null) {
            instance = new TempSummaryStockTakingDao();
        }
        return instance;
    }
}
