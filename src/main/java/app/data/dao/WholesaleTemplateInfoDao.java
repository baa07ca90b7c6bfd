package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncRetailTemplateInfo;
import java.util.ArrayList;

/**
 * DAO of the wholesaleTemplateInfo table; rows are read as SyncRetailTemplateInfo.
 */
public class WholesaleTemplateInfoDao extends EntityTableDao<SyncRetailTemplateInfo> {

    private static WholesaleTemplateInfoDao instance;

    private WholesaleTemplateInfoDao() {
        super("wholesaleTemplateInfo", SyncRetailTemplateInfo.class);
    }

    public static synchronized WholesaleTemplateInfoDao getInstance() {
        if (instance == null) {
            instance = new WholesaleTemplateInfoDao();
        }
        return instance;
    }

    /** The data sync stores the template type with each row (99 = paper setting). */
    @Override
    protected String[][] extraColumnDefs() {
        return new String[][]{{"templateType", "SMALLINT(5)"}};
    }
}
