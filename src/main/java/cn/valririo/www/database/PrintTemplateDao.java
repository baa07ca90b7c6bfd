package cn.valririo.www.database;

import app.data.dao.WholesaleTemplateDao;
import cn.garravan.valririo.sync.entity.SyncRetailTemplate;

import java.util.ArrayList;

/**
 * Wholesale print templates (wholesaleTemplate table) under the name the wholesale screens use;
 * the table and its reads are app.data.dao.WholesaleTemplateDao's.
 */
public class PrintTemplateDao {

    private static PrintTemplateDao instance;

    private PrintTemplateDao() {
    }

    public static synchronized PrintTemplateDao getInstance() {
        if (instance == null) {
            instance = new PrintTemplateDao();
        }
        return instance;
    }

    public boolean createTable() {
        return WholesaleTemplateDao.getInstance().createTable();
    }

    /** Template items matching the selection, e.g. ("templateType=?", {"0"}). */
    public ArrayList<SyncRetailTemplate> query(String selection, String[] selectionArgs) {
        return WholesaleTemplateDao.getInstance().queryList(selection, selectionArgs);
    }
}
