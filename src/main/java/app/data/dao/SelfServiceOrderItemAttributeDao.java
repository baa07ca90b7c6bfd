/*
 * Gives one shared access object for the selfServiceOrderItemAttribute table, typed as
 * SyncSelfServiceOrderItemAttribute. It adds thin wrappers over the parent's query and delete. The
 * two read methods differ only in that queryList also passes "id" to query.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;
import java.util.ArrayList;

/**
 * DAO of the selfServiceOrderItemAttribute table; rows are read as SyncSelfServiceOrderItemAttribute.
 */
public class SelfServiceOrderItemAttributeDao extends EntityTableDao<SyncSelfServiceOrderItemAttribute> {

    private static SelfServiceOrderItemAttributeDao instance;

    private SelfServiceOrderItemAttributeDao() {
        super("selfServiceOrderItemAttribute", SyncSelfServiceOrderItemAttribute.class);
    }

    public static synchronized SelfServiceOrderItemAttributeDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderItemAttributeDao();
        }
        return instance;
    }

    /**
     * The selection and arguments go to query unchanged; unlike queryList, no third argument is
     * given.
     */
    public ArrayList<SyncSelfServiceOrderItemAttribute> searchAttributes(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /** Deletes the attributes of the order item with this id. */
    public int deleteByItemId(long productOrderItemId) {
        // The item id is turned into a string and bound to the single placeholder, so only rows
        // whose productOrderItemId matches are affected.
        return delete("productOrderItemId=?", new String[]{String.valueOf(productOrderItemId)});
    }

    /**
     * The selection and arguments are the same as in searchAttributes, with "id" added as the
     * third argument of query.
     */
    public ArrayList<SyncSelfServiceOrderItemAttribute> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs, "id");
    }
}
