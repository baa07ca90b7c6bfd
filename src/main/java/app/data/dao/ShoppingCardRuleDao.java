/*
 * Gives one shared access object for the shoppingcardrule table, typed as SyncShoppingCardRule.
 * ShoppingCardDao uses the same table and class. Its two read methods call query with the same
 * arguments, so they give the same rows.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import java.util.ArrayList;

/**
 * DAO of the shoppingcardrule table; rows are read as SyncShoppingCardRule.
 */
public class ShoppingCardRuleDao extends EntityTableDao<SyncShoppingCardRule> {

    private static ShoppingCardRuleDao instance;

    private ShoppingCardRuleDao() {
        super("shoppingcardrule", SyncShoppingCardRule.class);
    }

    public static synchronized ShoppingCardRuleDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardRuleDao();
        }
        return instance;
    }

    /**
     * The selection and its bind arguments pass to query unchanged.
     */
    public ArrayList<SyncShoppingCardRule> queryRules(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /**
     * The body is identical to queryRules's, so either name gives the same result.
     */
    public ArrayList<SyncShoppingCardRule> queryShoppingCardRules(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
