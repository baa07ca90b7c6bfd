/*
 * One lazily created ColumnsTableDao for the wanyouPay table; getInstance is synchronized, so
 * racing first calls share one instance.
 */
package app.data.dao;

/**
 * DAO of the wanyouPay table.
 */
public class WanYouPayDao extends ColumnsTableDao {

    private static WanYouPayDao instance;

    private WanYouPayDao() {
        super("wanyouPay", "");
    }

    public static synchronized WanYouPayDao getInstance() {
        if (instance == null) {
            instance = new WanYouPayDao();
        }
        return instance;
    }
}
