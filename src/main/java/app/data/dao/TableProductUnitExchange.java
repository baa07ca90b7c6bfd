/*
 * Exposes the inherited ProductUnitExchangeDao behaviour through this class's own lazily made
 * singleton. queryUnitExchanges simply forwards a selection and its arguments to the inherited
 * query.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;
import cn.valririo.www.database.ProductUnitExchangeDao;
import java.util.ArrayList;

/**
 * Unit exchanges of products (productUnitExchange table) under the name some callers use.
 */
public class TableProductUnitExchange extends ProductUnitExchangeDao {

    private static TableProductUnitExchange instance;

    /**
     * Protected rather than private, so subclasses may still call it; getInstance keeps one
     * instance of this class itself.
     */
    protected TableProductUnitExchange() {
        super();
    }

    public static synchronized TableProductUnitExchange getInstance() {
        if (instance == null) {
            instance = new TableProductUnitExchange();
        }
        return instance;
    }

    public ArrayList<SyncProductUnitExchange> queryUnitExchanges(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
