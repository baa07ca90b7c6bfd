package app.data.dao;

import app.checkout.promotion.SaleStatistics;
import app.db.loyalty.CursorDao;
import app.db.loyalty.PointRuleDao;
import java.util.ArrayList;

/**
 * The shop's point rule under the name the app state uses (RamState.shopConfig: refundCount is the
 * rule's enable, voidCount its exchange type, cashTotal its points per exchange).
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

    /**
     * The customerpointrule row the sync stores, read as the data api reads it
     * (DataApi.getStatistics: db.loyalty.PointRuleDao.loadCustomerPointRule).
     */
    @Override
    public ArrayList<SaleStatistics> query(String selection, String[] selectionArgs) {
        CursorDao.init(db());
        ArrayList<SaleStatistics> rules = new ArrayList<>();
        SaleStatistics rule = new PointRuleDao().loadCustomerPointRule();
        if (rule != null) {
            rules.add(rule);
        }
        return rules;
    }
}
