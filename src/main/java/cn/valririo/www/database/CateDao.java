/*
 * Maps rows of the cate table, which has at most one row per productUid, to SyncCate objects
 * through one lazily created shared instance. createTable builds the table. queryCates and
 * countCates both run a plain single-table query with a where clause and bound arguments from the
 * caller. queryCates reads its first eight fields by column position, so it depends on the column
 * order fixed in createTable; column 0 is the autoincrement id and is skipped.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCate;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import app.log.Logger;

public class CateDao {

    /**
     * Built on the first getInstance call and never reset in this class.
     */
    private static CateDao instance = null;

    private SQLiteDatabase database;


    /**
     * Takes the connection from DatabaseHolder at construction. createTable fetches it again, so a
     * handle that is later replaced in the holder reaches this DAO only through createTable.
     */
    protected CateDao() {
        database = DatabaseHolder.getDatabase();
    }

    /**
     * Synchronized on the class, so two threads calling it first cannot each build their own
     * instance.
     */
    public synchronized static CateDao getInstance() {
        if (instance == null) {
            instance = new CateDao();
        }

        return instance;
    }


    public boolean createTable() {
        database = DatabaseHolder.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS cate (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("userId INT(10),");
        sql.append("productUid INTEGER,");
        sql.append("canSelfHelp INT(2),");
        sql.append("printerUids VARCHAR(200),");
        sql.append("isWeighing INTEGER,");
        sql.append("sellState INT,");
        sql.append("labelPrinterUids VARCHAR(200),");
        sql.append("isAllowUpdateSaleQuantity INT,");
        sql.append("isCounting INTEGER,");
        // The unique productUid makes a plain insert of a second row with the same productUid fail
        // at the database.
        sql.append("UNIQUE(productUid)");
        sql.append(");");
        database.execSQL(sql.toString());
        return true;
    }

    /**
     * A null selection returns every row, and values fill the ? placeholders in order. A null or
     * empty cursor yields an empty list, never null.
     */
    public ArrayList<SyncCate> queryCates(String selection, String[] values) {
        ArrayList<SyncCate> cates = new ArrayList<SyncCate>();

        String table = "cate";
        Logger.debug("GGG database = " + database + ", tbname = " + table + ", searchKeywords = " + selection + ", values = " + values);
        Cursor c = database.query(table, null, selection, values, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    // Reads by position: index 1 is userId because index 0 is id. Reordering the
                    // CREATE TABLE columns would shift every one of these fields.
                    int userId = c.getInt(1);
                    long productUid = c.getLong(2);
                    int canSelfHelp = c.getInt(3);
                    String printerUids = c.getString(4);
                    int isWeighing = c.getInt(5);
                    int sellState = c.getInt(6);
                    String labelPrinterUids = c.getString(7);
                    int isAllowUpdateSaleQuantity = c.getInt(8);
                    // Unlike the fields above, isCounting is looked up by name, so its position in
                    // the table does not matter.
                    int isCounting = c.getInt(c.getColumnIndex("isCounting"));

                    SyncCate cate = new SyncCate();
                    cate.setUserId(userId);
                    cate.setProductUid(productUid);
                    cate.setCanSelfHelp(canSelfHelp);
                    cate.setPrinterUids(printerUids);
                    cate.setIsWeighing(isWeighing);
                    cate.setSellState(sellState);
                    cate.setLabelPrinterUids(labelPrinterUids);
                    cate.setIsAllowUpdateSaleQuantity(isAllowUpdateSaleQuantity);
                    cate.setIsCounting(isCounting);
                    cates.add(cate);

                    c.moveToNext();
                }
            }

            // Runs whether or not the cursor had any rows.
            c.close();
        }

        return cates;
    }


    /**
     * 计算
     *
     * @param selection 条件
     * @param values         条件值
     * @return 条数
     */
    public int countCates(String selection, String[] values) {
        String table = "cate";
        // Loads every matching row just to count them. A null cursor counts as 0, and a null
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
