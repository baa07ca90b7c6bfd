/*
 * Provides one shared DAO for promotionCashBack, built lazily on ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the promotionCashBack table.
 */
public class PromotionCashBackDao extends ColumnsTableDao {

    private static PromotionCashBackDao instance;

    private PromotionCashBackDao() {
        // Declares requireAmount and backAmount as DECIMAL(20,6), promotionRuleUid and
        // promotionProductSelectionRuleUid as uid columns, and stackableQuantity as INTEGER.
        super("promotionCashBack", "`backAmount` DECIMAL(20,6), `promotionProductSelectionRuleUid` INTEGER, `promotionRuleUid` INTEGER, `requireAmount` DECIMAL(20,6), `stackableQuantity` INTEGER");
    }

    public static synchronized PromotionCashBackDao getInstance() {
        if (instance == null) {
            instance = new PromotionCashBackDao();
        }
        return instance;
    }
}
