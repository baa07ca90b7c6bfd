/*
 * Holds one shared DAO for passProductPromotion, built lazily on ColumnsTableDao. Its schema
 * string names three integer columns: enable, passProductUid and productUid.
 */
package app.data.dao;

/**
 * DAO of the passProductPromotion table.
 */
public class PassProductPromotionDao extends ColumnsTableDao {

    private static PassProductPromotionDao instance;

    private PassProductPromotionDao() {
        super("passProductPromotion", "`enable` INTEGER, `passProductUid` INTEGER, `productUid` INTEGER");
    }

    /**
     * Synchronized, so racing first callers still share one instance.
     */
    public static synchronized PassProductPromotionDao getInstance() {
        if (instance == null) {
            instance = new PassProductPromotionDao();
        }
        return instance;
    }
}
