/*
 * Single shared ColumnsTableDao for the stock table, made on the first getInstance call.
 */
package app.data.dao;

/**
 * DAO of the stock table.
 */
public class StockDao extends ColumnsTableDao {

    private static StockDao instance;

    private StockDao() {
        super("stock", "");
    }

    /**
     * Synchronized, so racing first callers share one instance.
     */
    public static synchronized StockDao getInstance() {
        if (instance == null) {
            instance = new StockDao();
        }
        return instance;
    }
}
