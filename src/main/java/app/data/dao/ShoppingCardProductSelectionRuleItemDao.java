package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncShoppingCardProductSelectionRuleItem;
import java.util.ArrayList;

/**
 * DAO of the shoppingcardproductselectionruleitem table; rows are read as SyncShoppingCardProductSelectionRuleItem.
 */
public class ShoppingCardProductSelectionRuleItemDao extends EntityTableDao<SyncShoppingCardProductSelectionRuleItem> {

    private static ShoppingCardProductSelectionRuleItemDao instance;

    private ShoppingCardProductSelectionRuleItemDao() {
        super("shoppingcardproductselectionruleitem", SyncShoppingCardProductSelectionRuleItem.class);
    }

    public static synchronized ShoppingCardProductSelectionRuleItemDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardProductSelectionRuleItemDao();
        }
        return instance;
    }
}
