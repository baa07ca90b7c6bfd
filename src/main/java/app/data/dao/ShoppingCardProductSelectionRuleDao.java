/*
 * Gives one shared access object for the shoppingcardproductselectionrule table, typed as
 * SyncShoppingCardProductSelectionRule. ShoppingCardSelectionRuleDao uses the same table with the
 * two classes passed in the other order and the Sdk class as its type.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncShoppingCardProductSelectionRule;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule;
import java.util.ArrayList;

/**
 * Product selection rules of shopping cards (shoppingcardproductselectionrule table, filled by the data sync).
 */
public class ShoppingCardProductSelectionRuleDao extends EntityTableDao<SyncShoppingCardProductSelectionRule> {

    private static ShoppingCardProductSelectionRuleDao instance;

    private ShoppingCardProductSelectionRuleDao() {
        // The parent constructor gets the table name, the row class
        // SyncShoppingCardProductSelectionRule and a second class,
        // SdkShoppingCardProductSelectionRule.
        super("shoppingcardproductselectionrule", SyncShoppingCardProductSelectionRule.class, SdkShoppingCardProductSelectionRule.class);
    }

    public static synchronized ShoppingCardProductSelectionRuleDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardProductSelectionRuleDao();
        }
        return instance;
    }
}
