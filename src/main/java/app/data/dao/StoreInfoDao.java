package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncStoreInfo;
import java.util.ArrayList;

/**
 * DAO of the storeInfo table; rows are read as SyncStoreInfo.
 */
public class StoreInfoDao extends EntityTableDao<SyncStoreInfo> {

    private static StoreInfoDao instance;

    private StoreInfoDao() {
        super("storeInfo", SyncStoreInfo.class);
    }

    public static synchronized StoreInfoDao getInstance() {
        if (instance == null) {
            instance = new StoreInfoDao();
        }
        return instance;
    }
}
