package cn.valririo.www.database;

import app.data.dao.EntityTableDao;
import cn.valririo.www.vo.SdkSupplier;
import java.util.ArrayList;

/**
 * Suppliers (supplier table) under the name some screens use; same table as app.data.dao.SupplierDao.
 */
public class SupplierTable extends EntityTableDao<SdkSupplier> {

    private static SupplierTable instance;

    private SupplierTable() {
        super("supplier", SdkSupplier.class);
    }

    public static synchronized SupplierTable getInstance() {
        if (instance == null) {
            instance = new SupplierTable();
        }
        return instance;
    }
}
