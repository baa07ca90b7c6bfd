/*
 * Single shared DAO of the cashDrawer table, created lazily with an empty column string.
 */
package app.data.dao;

/**
 * DAO of the cashDrawer table.
 */
public class CashDrawerDao extends ColumnsTableDao {

    private static CashDrawerDao instance;

    private CashDrawerDao() {
        super("cashDrawer", "");
    }

    /**
     * Synchronized, so only one instance is ever built.
     */
    public static synchronized CashDrawerDao getInstance() {
        if (instance == null) {
            instance = new CashDrawerDao();
        }
        return instance;
    }
}
