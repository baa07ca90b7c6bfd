/*
 * Gives one shared access object for the shoppingcardproductselectionruleitem table, typed as
 * SyncShoppingCardProductSelectionRuleItem, with SdkShoppingCardProductSelectionRuleItem passed as
 * a second class. It adds two integer columns through extraColumnDefs.
 * ShoppingCardSelectionRuleDao reads this table by productSelectionRuleUid.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncShoppingCardProductSelectionRuleItem;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRuleItem;
import java.util.ArrayList;

/**
 * Items (categories, brands, products) of the shopping card product selection rules; productSelectionRuleUid links an item to its rule.
 */
public class ShoppingCardProductSelectionRuleItemDao extends EntityTableDao<SyncShoppingCardProductSelectionRuleItem> {

    private static ShoppingCardProductSelectionRuleItemDao instance;

    private ShoppingCardProductSelectionRuleItemDao() {
        super("shoppingcardproductselectionruleitem", SyncShoppingCardProductSelectionRuleItem.class, SdkShoppingCardProductSelectionRuleItem.class);
    }

    public static synchronized ShoppingCardProductSelectionRuleItemDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardProductSelectionRuleItemDao();
        }
        return instance;
    }

    /**
     * Each inner array is a pair of column name and SQL type. Removing or renaming
     * productSelectionRuleUid would break the item lookup in
     * ShoppingCardSelectionRuleDao.afterRead, which filters on that column.
     */
    @Override
    protected String[][] extraColumnDefs() {
        return new String[][]{{"productSelectionRuleUid", "INTEGER"}, {"entityKey", "INTEGER"}};
    }
}
