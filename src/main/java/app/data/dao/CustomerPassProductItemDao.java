/*
 * Provides one shared DAO for customerPassProductItem, whose rows are read and written as raw
 * cursors and ContentValues.
 */
package app.data.dao;

/**
 * DAO of the customerPassProductItem table.
 */
public class CustomerPassProductItemDao extends ColumnsTableDao {

    private static CustomerPassProductItemDao instance;

    private CustomerPassProductItemDao() {
        // These columns follow id, userId and uid. buyPrice uses DECIMAL(20,6) like the money
        // columns of entity tables, and the dates are kept as text.
        super("customerPassProductItem", "`availableTimes` INTEGER, `buyAvailableTimes` INTEGER, `buyDate` TEXT, `buyPrice` DECIMAL(20,6), `expireDate` TEXT, `validStartTime` TEXT, `customerPassProductUid` INTEGER");
    }

    public static synchronized CustomerPassProductItemDao getInstance() {
        if (instance == null) {
            instance = new CustomerPassProductItemDao();
        }
        return instance;
    }
}
