/*
 * Exposes the inherited productcommonattribute storage of ProductCommonAttributeDao as one shared
 * instance. It adds queryAttributes as another name for the inherited query.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.database.ProductCommonAttributeDao;
import java.util.ArrayList;

/**
 * Common product attributes (productcommonattribute table) under the name the sale code uses.
 */
public class CommonAttributeDao extends ProductCommonAttributeDao {

    private static CommonAttributeDao instance;

    protected CommonAttributeDao() {
        super();
    }

    public static synchronized CommonAttributeDao getInstance() {
        if (instance == null) {
            instance = new CommonAttributeDao();
        }
        return instance;
    }

    /**
     * Passes the selection and its arguments through unchanged. The result is the list the
     * inherited query builds.
     */
    public ArrayList<SyncProductCommonAttribute> queryAttributes(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
