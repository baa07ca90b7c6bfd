/*
 * Single shared EntityTableDao mapping supplier rows to SdkSupplier; its two lookups are thin
 * wrappers over the inherited queries.
 */
package app.data.dao;

import cn.valririo.www.vo.SdkSupplier;
import java.util.ArrayList;

/**
 * DAO of the supplier table; rows are read as SdkSupplier.
 */
public class SupplierDao extends EntityTableDao<SdkSupplier> {

    private static SupplierDao instance;

    private SupplierDao() {
        super("supplier", SdkSupplier.class);
    }

    public static synchronized SupplierDao getInstance() {
        if (instance == null) {
            instance = new SupplierDao();
        }
        return instance;
    }

    /**
     * Returns the rows matching the SQL selection, with its ? placeholders bound in order from
     * selectionArgs, through the inherited query.
     */
    public ArrayList<SdkSupplier> querySuppliers(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public SdkSupplier findById(long uid) {
        return queryByUid(uid);
    }
}
