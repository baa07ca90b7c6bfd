package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPassProduct;
import java.util.ArrayList;

/**
 * Pass product rules (passproduct table, rows as filled by the data sync).
 */
public class PassProductRuleDao extends EntityTableDao<SyncPassProduct> {

    private static PassProductRuleDao instance;

    private PassProductRuleDao() {
        super("passproduct", SyncPassProduct.class);
    }

    public static synchronized PassProductRuleDao getInstance() {
        if (instance == null) {
            instance = new PassProductRuleDao();
        }
        return instance;
    }
}
