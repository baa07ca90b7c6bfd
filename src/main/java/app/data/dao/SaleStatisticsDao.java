/*
 * Gives one shared access object for the saleStatistics table, typed as SaleStatistics through
 * EntityTableDao. ShopConfigDao is built on the same table name and class, but it overrides query.
 */
package app.data.dao;

import app.checkout.promotion.SaleStatistics;
import java.util.ArrayList;

/**
 * DAO of the saleStatistics table; rows are read as SaleStatistics.
 */
public class SaleStatisticsDao extends EntityTableDao<SaleStatistics> {

    private static SaleStatisticsDao instance;

    private SaleStatisticsDao() {
        super("saleStatistics", SaleStatistics.class);
    }

    public static synchronized SaleStatisticsDao getInstance() {
        if (instance == null) {
            instance = new SaleStatisticsDao();
        }
        return instance;
    }
}
