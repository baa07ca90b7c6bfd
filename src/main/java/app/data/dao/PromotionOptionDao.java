/*
 * Provides a single lazily built DAO for promotionOption on top of ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the promotionOption table.
 */
public class PromotionOptionDao extends ColumnsTableDao {

    private static PromotionOptionDao instance;

    private PromotionOptionDao() {
        super("promotionOption", "");
    }

    /**
     * Synchronized, so only one instance is ever made.
     */
    public static synchronized PromotionOptionDao getInstance() {
        if (instance == null) {
            instance = new PromotionOptionDao();
        }
        return instance;
    }
}
