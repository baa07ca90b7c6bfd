/*
 * Keeps a single lazily created DAO for productGroup on top of ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the productGroup table.
 */
public class ProductGroupDao extends ColumnsTableDao {

    private static ProductGroupDao instance;

    private ProductGroupDao() {
        super("productGroup", "");
    }

    /**
     * Synchronized, so every caller receives the same instance.
     */
    public static synchronized ProductGroupDao getInstance() {
        if (instance == null) {
            instance = new ProductGroupDao();
        }
        return instance;
    }
}
