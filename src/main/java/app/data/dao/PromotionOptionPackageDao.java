/*
 * Supplies one shared EntityTableDao for promotionoptionpackage. PromotionCache is built on the
 * same table with the same entity class, so both see the same rows.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import java.util.ArrayList;

/**
 * DAO of the promotionoptionpackage table; rows are read as SyncPromotionOptionPackage.
 */
public class PromotionOptionPackageDao extends EntityTableDao<SyncPromotionOptionPackage> {

    private static PromotionOptionPackageDao instance;

    private PromotionOptionPackageDao() {
        super("promotionoptionpackage", SyncPromotionOptionPackage.class);
    }

    /**
     * Synchronized, so racing first calls still produce a single instance.
     */
    public static synchronized PromotionOptionPackageDao getInstance() {
        if (instance == null) {
            instance = new PromotionOptionPackageDao();
        }
        return instance;
    }
}
