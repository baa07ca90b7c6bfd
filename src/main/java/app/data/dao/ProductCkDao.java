package app.data.dao;

import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.mo.SdkProductCK;
import java.util.List;

/**
 * Stock check rows (product_check table) under the name the flow-sync screens use; queries are ProductCheckDao's.
 */
public class ProductCkDao extends ProductCheckDao {

    private static ProductCkDao instance;

    protected ProductCkDao() {
        super();
    }

    public static synchronized ProductCkDao getInstance() {
        if (instance == null) {
            instance = new ProductCkDao();
        }
        return instance;
    }

    public List<SdkProductCK> query(String selection, String[] selectionArgs) {
        return queryAllChecks(selection, selectionArgs);
    }

    /** Saves the check row (replaces the stored row of the same product, plan and participant). */
    public void update(SdkProductCK ck) {
        save(ck);
    }
}
