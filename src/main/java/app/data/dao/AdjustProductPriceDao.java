/*
 * Single shared DAO of the adjustProductPrice table, created on the first getInstance call.
 */
package app.data.dao;

/**
 * DAO of the adjustProductPrice table.
 */
public class AdjustProductPriceDao extends ColumnsTableDao {

    private static AdjustProductPriceDao instance;

    private AdjustProductPriceDao() {
        // The empty second argument passes no column definitions of this table's own.
        super("adjustProductPrice", "");
    }

    public static synchronized AdjustProductPriceDao getInstance() {
        if (instance == null) {
            instance = new AdjustProductPriceDao();
        }
        return instance;
    }
}
