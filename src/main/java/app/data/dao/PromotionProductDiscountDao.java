/*
 * Keeps one shared DAO for promotionproductdiscount, built lazily on ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the promotionproductdiscount table.
 */
public class PromotionProductDiscountDao extends ColumnsTableDao {

    private static PromotionProductDiscountDao instance;

    private PromotionProductDiscountDao() {
        // Declares discountPrice as DECIMAL(20,6), discount and discountType as INTEGER, and
        // productUid, promotionRuleUid and promotionProductSelectionRuleUid as uid columns.
        super("promotionproductdiscount", "`discount` INTEGER, `discountPrice` DECIMAL(20,6), `discountType` INTEGER, `productUid` INTEGER, `promotionProductSelectionRuleUid` INTEGER, `promotionRuleUid` INTEGER");
    }

    public static synchronized PromotionProductDiscountDao getInstance() {
        if (instance == null) {
            instance = new PromotionProductDiscountDao();
        }
        return instance;
    }
}
