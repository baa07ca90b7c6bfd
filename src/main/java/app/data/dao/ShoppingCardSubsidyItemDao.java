/*
 * Single shared ColumnsTableDao for the shoppingCardSubsidyItem table, built lazily by
 * getInstance.
 */
package app.data.dao;

/**
 * DAO of the shoppingCardSubsidyItem table.
 */
public class ShoppingCardSubsidyItemDao extends ColumnsTableDao {

    private static ShoppingCardSubsidyItemDao instance;

    /**
     * Private, so the instance that getInstance holds is the only one of this class.
     */
    private ShoppingCardSubsidyItemDao() {
        super("shoppingCardSubsidyItem", "");
    }

    public static synchronized ShoppingCardSubsidyItemDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardSubsidyItemDao();
        }
        return instance;
    }
}
