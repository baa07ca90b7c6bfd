/*
 * Provides one shared DAO of the discount table. Its schema is only id, userId and a unique uid.
 */
package app.data.dao;

/**
 * DAO of the discount table.
 */
public class DiscountDao extends ColumnsTableDao {

    private static DiscountDao instance;

    private DiscountDao() {
        super("discount", "");
    }

    public static synchronized DiscountDao getInstance() {
        if (instance == null) {
            instance = new DiscountDao();
        }
        return instance;
    }
}
