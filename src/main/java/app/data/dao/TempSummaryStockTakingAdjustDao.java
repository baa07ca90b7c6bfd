/*
 * Single shared ColumnsTableDao for the tempSummaryStockTakingAdjust table, built on first
 * request.
 */
package app.data.dao;

/**
 * DAO of the tempSummaryStockTakingAdjust table.
 */
public class TempSummaryStockTakingAdjustDao extends ColumnsTableDao {

    private static TempSummaryStockTakingAdjustDao instance;

    private TempSummaryStockTakingAdjustDao() {
        super("tempSummaryStockTakingAdjust", "");
    }

    /**
     * Synchronized, so threads racing on the first call get one instance.
     */
    public static synchronized TempSummaryStockTakingAdjustDao getInstance() {
        if (instance == null) {
            instance = new TempSummaryStockTakingAdjustDao();
        }
        return instance;
    }
}
