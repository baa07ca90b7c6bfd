/*
 * Keeps a single lazily created DAO for productSpec, extending ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the productSpec table.
 */
public class ProductSpecDao extends ColumnsTableDao {

    private static ProductSpecDao instance;

    private ProductSpecDao() {
        super("productSpec", "");
    }

    /**
     * Synchronized, so the instance is built at most once.
     */
    public static synchronized ProductSpecDao getInstance() {
        if (instance == null) {
            instance = new ProductSpecDao();
        }
        return instance;
    }
}
