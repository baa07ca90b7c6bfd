/*
 * Keeps a single lazily created DAO for paymentConfig on top of ColumnsTableDao, passing the table
 * name and a column string.
 */
package app.data.dao;

/**
 * DAO of the paymentConfig table.
 */
public class PaymentConfigDao extends ColumnsTableDao {

    private static PaymentConfigDao instance;

    private PaymentConfigDao() {
        super("paymentConfig", "");
    }

    /**
     * Synchronized, so only the first caller ever constructs it.
     */
    public static synchronized PaymentConfigDao getInstance() {
        if (instance == null) {
            instance = new PaymentConfigDao();
        }
        return instance;
    }
}
