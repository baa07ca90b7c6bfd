/*
 * Creates the wholesaleTemplate table and reads its rows back as SyncRetailTemplate objects
 * through queryList. The single instance takes its database from ApiConfig, and createTable
 * refreshes that handle and must run first. The column order createTable declares fixes the
 * positions queryList reads by.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncRetailTemplate;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.util.NumberUtils;

/**
 * 批发模板
 */
public class WholesaleTemplateDao {
    private SQLiteDatabase db;

    private static WholesaleTemplateDao instance;

    synchronized public static WholesaleTemplateDao getInstance() {
        if(null == instance) {
            instance = new WholesaleTemplateDao();
        }
        return instance;
    }

    private WholesaleTemplateDao(){
        db = ApiConfig.getDatabase();
    }

    public boolean createTable() {
        db = ApiConfig.getDatabase();
        // queryList relies on this column order for its indexes 1 to 10.
        db.execSQL("CREATE TABLE IF NOT EXISTS wholesaleTemplate ("+
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "uid BIGINT(19)," +
                "userId INT(10)," +
                "item VARCHAR(255)," +
                "flag SMALLINT(5)," +
                "attribute VARCHAR(255)," +
                "width DECIMAL(10,0)," +
                "tableType SMALLINT(5)," +
                "templateType SMALLINT(5)," +
                "createdDatetime VARCHAR(50)," +
                "updatedDatetime VARCHAR(50)," +
                "UNIQUE(uid));");
        return true;
    }

    /**
     * Maps each matching row to a template by position, skipping id at 0. A null cursor or no rows
     * gives an empty list, and where and params pass straight to the query.
     */
    public ArrayList<SyncRetailTemplate> queryList(String where, String[] params) {
        ArrayList<SyncRetailTemplate> templates = new ArrayList<SyncRetailTemplate>();
        Cursor cursor = db.query("wholesaleTemplate", null, where, params, null, null, null);
        if (cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // These boxed fields are filled from primitive getters, so a template never
                    // carries null in them.
                    Long uid               = cursor.getLong(1);
                    Integer userId         = cursor.getInt(2);
                    String item            = cursor.getString(3);
                    Integer flag           = cursor.getInt(4);
                    String attribute       = cursor.getString(5);
                    // width is read as text and turned into a BigDecimal by
                    // NumberUtils.parseDecimal.
                    BigDecimal width       = NumberUtils.parseDecimal(cursor.getString(6));
                    Integer tableType      = cursor.getInt(7);
                    Integer templateType   = cursor.getInt(8);
                    String createdDatetime = cursor.getString(9);
                    String updatedDatetime = cursor.getString(10);

                    SyncRetailTemplate template = new SyncRetailTemplate();
                    template.setUid(uid);
                    template.setUserId(userId);
                    template.setItem(item);
                    template.setFlag(flag);
                    template.setAttribute(attribute);
                    template.setWidth(width);
                    template.setTableType(tableType);
                    template.setTemplateType(templateType);
                    template.setCreatedDatetime(createdDatetime);
                    template.setUpdatedDatetime(updatedDatetime);

                    templates.add(template);
                    cursor.moveToNext();
                }

            }
            // Closed after every row has been copied into a template.
            cursor.close();
        }
        return templates;
    }
}
