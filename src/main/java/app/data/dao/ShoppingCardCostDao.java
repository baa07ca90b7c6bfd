/*
 * Gives one shared access object for the shoppingcardusage table, typed as ShoppingCardCost
 * through EntityTableDao. Its one added method passes a selection to the parent's query.
 */
package app.data.dao;

import cn.valririo.www.vo.ShoppingCardCost;
import java.util.ArrayList;

/**
 * Shopping card payments of tickets (shoppingcardusage table).
 */
public class ShoppingCardCostDao extends EntityTableDao<ShoppingCardCost> {

    private static ShoppingCardCostDao instance;

    private ShoppingCardCostDao() {
        super("shoppingcardusage", ShoppingCardCost.class);
    }

    public static synchronized ShoppingCardCostDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardCostDao();
        }
        return instance;
    }

    /**
     * The selection and its bind arguments pass to query unchanged; the result is whatever query
     * returns for them.
     */
    public ArrayList<ShoppingCardCost> queryShoppingCardCosts(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
