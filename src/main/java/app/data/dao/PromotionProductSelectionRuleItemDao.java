/*
 * Keeps a single lazily created EntityTableDao for promotionproductselectionruleitem. The table
 * name and the SyncPromotionProductSelectionRuleItem class are fixed at construction, and the
 * private constructor leaves getInstance as the only access.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPromotionProductSelectionRuleItem;
import java.util.ArrayList;

/**
 * DAO of the promotionproductselectionruleitem table; rows are read as SyncPromotionProductSelectionRuleItem.
 */
public class PromotionProductSelectionRuleItemDao extends EntityTableDao<SyncPromotionProductSelectionRuleItem> {

    private static PromotionProductSelectionRuleItemDao instance;

    private PromotionProductSelectionRuleItemDao() {
        super("promotionproductselectionruleitem", SyncPromotionProductSelectionRuleItem.class);
    }

    /**
     * Synchronized, so the first concurrent callers still share the one instance.
     */
    public static synchronized PromotionProductSelectionRuleItemDao getInstance() {
        if (instance == null) {
            instance = new PromotionProductSelectionRuleItemDao();
        }
        return instance;
    }
}
