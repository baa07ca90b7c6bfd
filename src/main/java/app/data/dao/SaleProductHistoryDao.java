/*
 * Gives one shared access object for the saleProductHistory table, built on ColumnsTableDao. The
 * object is created on the first getInstance call and then reused.
 */
package app.data.dao;

/**
 * DAO of the saleProductHistory table.
 */
public class SaleProductHistoryDao extends ColumnsTableDao {

    private static SaleProductHistoryDao instance;

    private SaleProductHistoryDao() {
        super("saleProductHistory", "");
    }

    public static synchronized SaleProductHistoryDao getInstance() {
        if (instance == null) {
            instance = new SaleProductHistoryDao();
        }
        return instance;
    }
}
