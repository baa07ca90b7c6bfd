package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import java.util.ArrayList;

/**
 * DAO of the productColorSizeBase table; rows are read as SyncProductColorSizeBase.
 */
public class ProductColorSizeBaseDao extends EntityTableDao<SyncProductColorSizeBase> {

    private static ProductColorSizeBaseDao instance;

    private ProductColorSizeBaseDao() {
        super("productColorSizeBase", SyncProductColorSizeBase.class);
    }

    public static synchronized ProductColorSizeBaseDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeBaseDao();
        }
        return instance;
    }
}
