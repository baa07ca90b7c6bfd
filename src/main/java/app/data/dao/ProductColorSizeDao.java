/*
 * Holds one shared DAO for productColorSize, extending ColumnsTableDao and reached only through
 * getInstance.
 */
package app.data.dao;

/**
 * DAO of the productColorSize table.
 */
public class ProductColorSizeDao extends ColumnsTableDao {

    private static ProductColorSizeDao instance;

    private ProductColorSizeDao() {
        super("productColorSize", "");
    }

    /**
     * Synchronized, so concurrent first calls cannot build two instances.
     */
    public static synchronized ProductColorSizeDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeDao();
        }
        return instance;
    }
}
