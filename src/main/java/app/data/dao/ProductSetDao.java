/*
 * Holds one shared DAO for productSet, built lazily on ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the productSet table.
 */
public class ProductSetDao extends ColumnsTableDao {

    private static ProductSetDao instance;

    private ProductSetDao() {
        super("productSet", "");
    }

    /**
     * Synchronized, so racing first callers still share one instance.
     */
    public static synchronized ProductSetDao getInstance() {
        if (instance == null) {
            instance = new ProductSetDao();
        }
        return instance;
    }
}
