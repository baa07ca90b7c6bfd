/*
 * Gives one shared access object for the realCustomer table, built on ColumnsTableDao. The object
 * is created on the first getInstance call and then reused.
 */
package app.data.dao;

/**
 * DAO of the realCustomer table.
 */
public class RealCustomerDao extends ColumnsTableDao {

    private static RealCustomerDao instance;

    private RealCustomerDao() {
        super("realCustomer", "");
    }

    public static synchronized RealCustomerDao getInstance() {
        if (instance == null) {
            instance = new RealCustomerDao();
        }
        return instance;
    }
}
