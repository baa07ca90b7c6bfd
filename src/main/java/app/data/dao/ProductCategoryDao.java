/*
 * Provides a single lazily built DAO for productCategory. It passes the table name and a column
 * string to ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the productCategory table.
 */
public class ProductCategoryDao extends ColumnsTableDao {

    private static ProductCategoryDao instance;

    private ProductCategoryDao() {
        super("productCategory", "");
    }

    /**
     * Synchronized, so the instance is created at most once.
     */
    public static synchronized ProductCategoryDao getInstance() {
        if (instance == null) {
            instance = new ProductCategoryDao();
        }
        return instance;
    }
}
