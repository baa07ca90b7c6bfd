package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import java.util.ArrayList;

/**
 * Promotion option packages (promotionoptionpackage table) under the name the app state uses; same table as PromotionOptionPackageDao.
 */
public class PromotionCache extends EntityTableDao<SyncPromotionOptionPackage> {

    private static PromotionCache instance;

    private PromotionCache() {
        super("promotionoptionpackage", SyncPromotionOptionPackage.class);
    }

    public static synchronized PromotionCache getInstance() {
        if (instance == null) {
            instance = new PromotionCache();
        }
        return instance;
    }
}
