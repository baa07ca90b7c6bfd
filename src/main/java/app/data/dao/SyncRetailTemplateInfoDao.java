package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncRetailTemplateInfo;
import java.util.ArrayList;

/**
 * Wholesale print template items (wholesaleTemplateInfo table, rows as SyncRetailTemplateInfo); same table as WholesaleTemplateInfoDao.
 */
public class SyncRetailTemplateInfoDao extends EntityTableDao<SyncRetailTemplateInfo> {

    private static SyncRetailTemplateInfoDao instance;

    private SyncRetailTemplateInfoDao() {
        super("wholesaleTemplateInfo", SyncRetailTemplateInfo.class);
    }

    public static synchronized SyncRetailTemplateInfoDao getInstance() {
        if (instance == null) {
            instance = new SyncRetailTemplateInfoDao();
        }
        return instance;
    }

    public ArrayList<SyncRetailTemplateInfo> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /** The data sync stores the template type with each row (99 = paper setting). */
    @Override
    protected String[][] extraColumnDefs() {
        return new String[][]{{"templateType", "SMALLINT(5)"}};
    }
}
