/*
 * Keeps the chainstorereceivesheet table, one row per uid. Each row links a receiving store's
 * stock-in and stock-out flows to the supplier's order, request and stock-flow records. Access
 * goes through a lazily created shared instance. countReceiveSheets, the only query, counts rows
 * that match a where clause from the caller, so the table must already exist, which createTable
 * ensures.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ChainStoreReceiveSheetDao {

    private static ChainStoreReceiveSheetDao instance = null;

    private SQLiteDatabase database;

    private ChainStoreReceiveSheetDao() {
        database = DatabaseHolder.getDatabase();
    }

    /**
     * Synchronized on the class, so only one instance is ever built.
     */
    public synchronized static ChainStoreReceiveSheetDao getInstance() {
        if (instance == null) {
            instance = new ChainStoreReceiveSheetDao();
        }

        return instance;
    }

    /**
     * Rebinds to the holder's current database first. Because of IF NOT EXISTS, columns added here
     * later are not applied to a table that already exists.
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS chainstorereceivesheet (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("uid INTEGER,");
        sql.append("supplierUserId INTEGER,");   //供货商userid
        sql.append("orderNumber VARCHAR(64),");   //进货单号
        sql.append("supplierProductOrderNO VARCHAR(64),");   //供货商生成的进货单号
        sql.append("supplierProductRequestId INTEGER,");
        sql.append("supplierStockFlowId INTEGER,");        //供货商生成的stockflowId
        sql.append("supplierRemarks VARCHAR(64),");  //供货商备注
        sql.append("productRequestSplitUserId INTEGER,");
        sql.append("productRequestSplitUid INTEGER,");
        sql.append("productRequestOrderNO VARCHAR(64),");
        sql.append("receiveUserId INTEGER,");        //收货商userid
        sql.append("inStockFlowId INTEGER,");
        sql.append("outStockFlowId INTEGER,");
        sql.append("status INTEGER,");
        sql.append("confirmDatetime TEXT,");
        sql.append("createDatetime TEXT,");
        sql.append("sysUpdatedDatetime TEXT,");
        // uid identifies a sheet, so a plain insert of a repeated uid fails at the database.
        sql.append("UNIQUE(uid)");
        sql.append(");");
        database.execSQL(sql.toString());
        return true;
    }


    public int countReceiveSheets(String selection, String[] values) {
        String table = "chainstorereceivesheet";
        // Loads every matching row just to count them. A null cursor gives 0, and a null
        // selection counts the whole table.
        Cursor c = database.query(table, null, selection, values, null, null, null);
        if (c != null) {
            int count = c.getCount();
            c.close();
            return count;
        }

        return 0;
    }
}
