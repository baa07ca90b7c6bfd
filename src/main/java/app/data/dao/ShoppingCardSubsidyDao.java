/*
 * Single shared ColumnsTableDao for the shoppingCardSubsidy table, built on first request.
 */
package app.data.dao;

/**
 * DAO of the shoppingCardSubsidy table.
 */
public class ShoppingCardSubsidyDao extends ColumnsTableDao {

    private static ShoppingCardSubsidyDao instance;

    private ShoppingCardSubsidyDao() {
        super("shoppingCardSubsidy", "");
    }

    /**
     * Synchronized, so concurrent first calls cannot build two instances.
     */
    public static synchronized ShoppingCardSubsidyDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardSubsidyDao();
        }
        return instance;
    }
}
