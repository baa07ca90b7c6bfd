/*
 * Provides one shared DAO for combproductitem. The table schema also covers SyncCombProductItem,
 * while callers read rows as SdkCombProductItem.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCombProductItem;
import cn.valririo.www.vo.SdkCombProductItem;
import java.util.ArrayList;

/**
 * DAO of the combproductitem table; rows are read as SdkCombProductItem.
 */
public class CombProductItemDao extends EntityTableDao<SdkCombProductItem> {

    private static CombProductItemDao instance;

    private CombProductItemDao() {
        // SyncCombProductItem fields become columns ahead of SdkCombProductItem's own. Reads fill
        // only the SdkCombProductItem fields that have a matching column.
        super("combproductitem", SdkCombProductItem.class, SyncCombProductItem.class);
    }

    public static synchronized CombProductItemDao getInstance() {
        if (instance == null) {
            instance = new CombProductItemDao();
        }
        return instance;
    }

    /**
     * Same as the inherited query, with no ordering.
     */
    public ArrayList<SdkCombProductItem> queryCombItems(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
