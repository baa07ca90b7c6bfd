package app.data.dao;

import app.checkout.promotion.SaleStatistics;
import java.util.ArrayList;

/**
 * Shop configuration / sale statistics rows (saleStatistics table) under the name the app state uses; same table as SaleStatisticsDao.
 */
public class ShopConfigDao extends EntityTableDao<SaleStatistics> {

    private static ShopConfigDao instance;

    private ShopConfigDao() {
        super("saleStatistics", SaleStatistics.class);
    }

    public static synchronized ShopConfigDao getInstance() {
        if (instance == null) {
            instance = new ShopConfigDao();
        }
        return instance;
    }
}
