/*
 * Provides one shared DAO of the customerAccount table. The empty column string means its schema
 * is just id, userId and a unique uid.
 */
package app.data.dao;

/**
 * DAO of the customerAccount table.
 */
public class CustomerAccountDao extends ColumnsTableDao {

    private static CustomerAccountDao instance;

    private CustomerAccountDao() {
        super("customerAccount", "");
    }

    public static synchronized CustomerAccountDao getInstance() {
        if (instance == null) {
            instance = new CustomerAccountDao();
        }
        return instance;
    }
}
