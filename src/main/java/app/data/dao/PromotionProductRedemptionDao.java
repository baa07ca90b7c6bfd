/*
 * Holds one shared DAO for promotionproductredemption, created lazily on ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the promotionproductredemption table.
 */
public class PromotionProductRedemptionDao extends ColumnsTableDao {

    private static PromotionProductRedemptionDao instance;

    private PromotionProductRedemptionDao() {
        // Declares redemptionPrice and requireTotalAmount as DECIMAL(20,6), and promotionRuleUid
        // and redemptionProductsAndCount as INTEGER.
        super("promotionproductredemption", "`promotionRuleUid` INTEGER, `redemptionPrice` DECIMAL(20,6), `redemptionProductsAndCount` INTEGER, `requireTotalAmount` DECIMAL(20,6)");
    }

    public static synchronized PromotionProductRedemptionDao getInstance() {
        if (instance == null) {
            instance = new PromotionProductRedemptionDao();
        }
        return instance;
    }
}
