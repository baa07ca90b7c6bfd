/*
 * Provides one shared DAO of customerLevelItem. The empty column list leaves just id, userId and
 * the unique uid.
 */
package app.data.dao;

/**
 * DAO of the customerLevelItem table.
 */
public class CustomerLevelItemDao extends ColumnsTableDao {

    private static CustomerLevelItemDao instance;

    private CustomerLevelItemDao() {
        super("customerLevelItem", "");
    }

    /**
     * Lazily created and synchronized.
     */
    public static synchronized CustomerLevelItemDao getInstance() {
        if (instance == null) {
            instance = new CustomerLevelItemDao();
        }
        return instance;
    }
}
