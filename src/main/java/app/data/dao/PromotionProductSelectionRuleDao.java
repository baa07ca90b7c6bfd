/*
 * Gives one shared EntityTableDao for promotionproductselectionrule. The private constructor fixes
 * the table name and the SyncPromotionProductSelectionRule entity class, so callers obtain it only
 * through getInstance.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPromotionProductSelectionRule;
import java.util.ArrayList;

/**
 * DAO of the promotionproductselectionrule table; rows are read as SyncPromotionProductSelectionRule.
 */
public class PromotionProductSelectionRuleDao extends EntityTableDao<SyncPromotionProductSelectionRule> {

    private static PromotionProductSelectionRuleDao instance;

    private PromotionProductSelectionRuleDao() {
        super("promotionproductselectionrule", SyncPromotionProductSelectionRule.class);
    }

    /**
     * Synchronized, so two threads arriving first cannot each construct an instance and leave
     * different callers holding different objects.
     */
    public static synchronized PromotionProductSelectionRuleDao getInstance() {
        if (instance == null) {
            instance = new PromotionProductSelectionRuleDao();
        }
        return instance;
    }
}
