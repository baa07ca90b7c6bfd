/*
 * Provides one shared DAO for customerLevel. Its table has only the id, userId and unique uid
 * columns.
 */
package app.data.dao;

/**
 * DAO of the customerLevel table.
 */
public class CustomerLevelDao extends ColumnsTableDao {

    private static CustomerLevelDao instance;

    private CustomerLevelDao() {
        super("customerLevel", "");
    }

    /**
     * Lazily created and synchronized.
     */
    public static synchronized CustomerLevelDao getInstance() {
        if (instance == null) {
            instance = new CustomerLevelDao();
        }
        return instance;
    }
}
