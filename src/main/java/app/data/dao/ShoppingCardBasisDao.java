/*
 * Gives one shared access object for the shoppingcardbasis table, typed as SyncShoppingCardBasis
 * through EntityTableDao. Its one added method is a public read that passes its arguments to the
 * parent's query.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;
import java.util.ArrayList;

/**
 * DAO of the shoppingcardbasis table; rows are read as SyncShoppingCardBasis.
 */
public class ShoppingCardBasisDao extends EntityTableDao<SyncShoppingCardBasis> {

    private static ShoppingCardBasisDao instance;

    private ShoppingCardBasisDao() {
        super("shoppingcardbasis", SyncShoppingCardBasis.class);
    }

    public static synchronized ShoppingCardBasisDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardBasisDao();
        }
        return instance;
    }

    /**
     * The selection and its bind arguments pass to query unchanged, so a null selection has the
     * same effect as it has in query.
     */
    public ArrayList<SyncShoppingCardBasis> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
