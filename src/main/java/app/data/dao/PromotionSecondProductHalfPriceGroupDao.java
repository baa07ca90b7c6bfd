/*
 * Gives one shared access object for the promotionsecondproducthalfpricegroup table, built on
 * EntityTableDao. The constructor passes the table name and
 * SyncPromotionSecondProductHalfPriceGroup, which is also the class's type argument, so results
 * come typed as that class.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPromotionSecondProductHalfPriceGroup;
import java.util.ArrayList;

/**
 * DAO of the promotionsecondproducthalfpricegroup table; rows are read as SyncPromotionSecondProductHalfPriceGroup.
 */
public class PromotionSecondProductHalfPriceGroupDao extends EntityTableDao<SyncPromotionSecondProductHalfPriceGroup> {

    private static PromotionSecondProductHalfPriceGroupDao instance;

    private PromotionSecondProductHalfPriceGroupDao() {
        super("promotionsecondproducthalfpricegroup", SyncPromotionSecondProductHalfPriceGroup.class);
    }

    /**
     * The method is synchronized, so two threads making the first call together cannot each build
     * an instance. Every later call returns the object made first.
     */
    public static synchronized PromotionSecondProductHalfPriceGroupDao getInstance() {
        if (instance == null) {
            instance = new PromotionSecondProductHalfPriceGroupDao();
        }
        return instance;
    }
}
