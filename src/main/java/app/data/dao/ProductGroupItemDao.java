/*
 * Supplies one shared DAO for productGroupItem. It is built on ColumnsTableDao the first time
 * getInstance runs.
 */
package app.data.dao;

/**
 * DAO of the productGroupItem table.
 */
public class ProductGroupItemDao extends ColumnsTableDao {

    private static ProductGroupItemDao instance;

    private ProductGroupItemDao() {
        super("productGroupItem", "");
    }

    /**
     * Synchronized, so only one instance is ever created.
     */
    public static synchronized ProductGroupItemDao getInstance() {
        if (instance == null) {
            instance = new ProductGroupItemDao();
        }
        return instance;
    }
}
