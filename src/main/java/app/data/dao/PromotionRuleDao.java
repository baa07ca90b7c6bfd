/*
 * Supplies one shared EntityTableDao for promotionrule. Its two query methods forward the same
 * selection and arguments to the inherited query, so for the same input they return the same list.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPromotionRule;
import cn.valririo.www.vo.SdkPromotionRule;
import java.util.ArrayList;

/**
 * DAO of the promotionrule table; rows are read as SdkPromotionRule.
 */
public class PromotionRuleDao extends EntityTableDao<SdkPromotionRule> {

    private static PromotionRuleDao instance;

    private PromotionRuleDao() {
        // Passes SdkPromotionRule as the type rows are read into, and SyncPromotionRule as a
        // second entity class.
        super("promotionrule", SdkPromotionRule.class, SyncPromotionRule.class);
    }

    public static synchronized PromotionRuleDao getInstance() {
        if (instance == null) {
            instance = new PromotionRuleDao();
        }
        return instance;
    }

    /**
     * Returns exactly what query(selection, selectionArgs) returns.
     */
    public ArrayList<SdkPromotionRule> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /**
     * Identical to queryList: both delegate to the same inherited call with unchanged arguments.
     */
    public ArrayList<SdkPromotionRule> queryRules(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
