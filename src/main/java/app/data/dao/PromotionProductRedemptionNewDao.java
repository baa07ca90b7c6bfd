/*
 * Provides a single lazily built DAO for promotionproductredemptionnew on top of ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the promotionproductredemptionnew table.
 */
public class PromotionProductRedemptionNewDao extends ColumnsTableDao {

    private static PromotionProductRedemptionNewDao instance;

    private PromotionProductRedemptionNewDao() {
        // Declares three INTEGER uid columns: productUid, promotionOptionPackageUid and
        // promotionProductRedemptionGroupUid.
        super("promotionproductredemptionnew", "`productUid` INTEGER, `promotionOptionPackageUid` INTEGER, `promotionProductRedemptionGroupUid` INTEGER");
    }

    public static synchronized PromotionProductRedemptionNewDao getInstance() {
        if (instance == null) {
            instance = new PromotionProductRedemptionNewDao();
        }
        return instance;
    }
}
