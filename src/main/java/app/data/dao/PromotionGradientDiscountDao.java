/*
 * Keeps a single lazily created EntityTableDao for promotiongradientdiscount. The private
 * constructor fixes the table name and entity class, so getInstance is the only entry point.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPromotionGradientDiscount;
import java.util.ArrayList;

/**
 * DAO of the promotiongradientdiscount table; rows are read as SyncPromotionGradientDiscount.
 */
public class PromotionGradientDiscountDao extends EntityTableDao<SyncPromotionGradientDiscount> {

    private static PromotionGradientDiscountDao instance;

    private PromotionGradientDiscountDao() {
        super("promotiongradientdiscount", SyncPromotionGradientDiscount.class);
    }

    /**
     * Synchronized, so concurrent first callers cannot create two instances.
     */
    public static synchronized PromotionGradientDiscountDao getInstance() {
        if (instance == null) {
            instance = new PromotionGradientDiscountDao();
        }
        return instance;
    }
}
