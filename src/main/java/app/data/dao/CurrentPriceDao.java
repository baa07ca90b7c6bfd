/*
 * Provides one shared DAO for the currentPrice table. Columns and row mapping come from the
 * SdkCurrentPrice fields via EntityTableDao.
 */
package app.data.dao;

import cn.valririo.www.vo.SdkCurrentPrice;
import java.util.ArrayList;

/**
 * DAO of the currentPrice table; rows are read as SdkCurrentPrice.
 */
public class CurrentPriceDao extends EntityTableDao<SdkCurrentPrice> {

    private static CurrentPriceDao instance;

    private CurrentPriceDao() {
        super("currentPrice", SdkCurrentPrice.class);
    }

    /**
     * Lazy and synchronized, so concurrent first callers get the same object.
     */
    public static synchronized CurrentPriceDao getInstance() {
        if (instance == null) {
            instance = new CurrentPriceDao();
        }
        return instance;
    }
}
