package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncShoppingCardProductSelectionRule;
import java.util.ArrayList;

/**
 * DAO of the shoppingcardproductselectionrule table; rows are read as SyncShoppingCardProductSelectionRule.
 */
public class ShoppingCardProductSelectionRuleDao extends EntityTableDao<SyncShoppingCardProductSelectionRule> {

    private static ShoppingCardProductSelectionRuleDao instance;

    private ShoppingCardProductSelectionRuleDao() {
        super("shoppingcardproductselectionrule", SyncShoppingCardProductSelectionRule.class);
    }

    public static synchronized ShoppingCardProductSelectionRuleDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardProductSelectionRuleDao();
        }
        return instance;
    }
}
