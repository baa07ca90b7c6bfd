package cn.valririo.www.database;

import app.data.dao.EntityTableDao;
import cn.valririo.www.mo.LabelPrintCollectProduct;

/**
 * The label task pool (labelPrintCollectProduct table): products collected for label printing,
 * one row per collection, kept until printed or cleared.
 */
public class LabelCollectManager extends EntityTableDao<LabelPrintCollectProduct> {

    private static LabelCollectManager instance;

    private LabelCollectManager() {
        super("labelPrintCollectProduct", LabelPrintCollectProduct.class);
    }

    public static synchronized LabelCollectManager getInstance() {
        if (instance == null) {
            instance = new LabelCollectManager();
        }
        return instance;
    }

    /** Removes this collected row (by its row id). */
    public int deleteProduct(LabelPrintCollectProduct product) {
        return delete("id=?", new String[]{String.valueOf(product.getId())});
    }

    /** Empties the pool. */
    public void clear() {
        clearData();
    }
}
