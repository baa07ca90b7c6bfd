/*
 * Gives one shared access object for the shoppingcardrule table, typed as SyncShoppingCardRule.
 * ShoppingCardRuleDao uses the same table name and class. Both read methods here call query with
 * the same arguments, so they return the same rows.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import java.util.ArrayList;

/**
 * DAO of the shopping card rules (shoppingcardrule table, rows read as SyncShoppingCardRule).
 */
public class ShoppingCardDao extends EntityTableDao<SyncShoppingCardRule> {

    private static ShoppingCardDao instance;

    private ShoppingCardDao() {
        super("shoppingcardrule", SyncShoppingCardRule.class);
    }

    public static synchronized ShoppingCardDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardDao();
        }
        return instance;
    }

    /**
     * The call passes through to query with no ordering or other added argument.
     */
    public ArrayList<SyncShoppingCardRule> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /**
     * The body is identical to queryList's, so either name gives the same result.
     */
    public ArrayList<SyncShoppingCardRule> queryByCondition(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
