package cn.valririo.www.database;

import app.data.dao.PromotionComboDao;

/**
 * Combo promotion items (promotioncombo table) under the name the quick-order screens use.
 */
public class ComboGroupTable extends PromotionComboDao {

    private static ComboGroupTable instance;

    protected ComboGroupTable() {
        super();
    }

    public static synchronized ComboGroupTable getInstance() {
        if (instance == null) {
            instance = new ComboGroupTable();
        }
        return instance;
    }
}
