package cn.valririo.www.database;

import app.data.dao.EntityTableDao;
import cn.garravan.valririo.sync.entity.SyncRetailTemplateInfo;
import java.util.ArrayList;

/**
 * Wholesale print paper settings (wholesaleTemplateInfo rows; templateType 99 holds the page setting as JSON in name).
 */
public class PrintPaperSettingDao extends EntityTableDao<SyncRetailTemplateInfo> {

    private static PrintPaperSettingDao instance;

    private PrintPaperSettingDao() {
        super("wholesaleTemplateInfo", SyncRetailTemplateInfo.class);
    }

    public static synchronized PrintPaperSettingDao getInstance() {
        if (instance == null) {
            instance = new PrintPaperSettingDao();
        }
        return instance;
    }

    /** The data sync stores the template type with each row (99 = paper setting). */
    @Override
    protected String[][] extraColumnDefs() {
        return new String[][]{{"templateType", "SMALLINT(5)"}};
    }
}
