/*
 * Holds one shared DAO for promotiongradientdiscountitem, extending ColumnsTableDao and created on
 * the first getInstance call.
 */
package app.data.dao;

/**
 * DAO of the promotiongradientdiscountitem table.
 */
public class PromotionGradientDiscountItemDao extends ColumnsTableDao {

    private static PromotionGradientDiscountItemDao instance;

    private PromotionGradientDiscountItemDao() {
        super("promotiongradientdiscountitem", "");
    }

    /**
     * Synchronized lazy creation; every caller gets the same object.
     */
    public static synchronized PromotionGradientDiscountItemDao getInstance() {
        if (instance == null) {
            instance = new PromotionGradientDiscountItemDao();
        }
        return instance;
    }
}
