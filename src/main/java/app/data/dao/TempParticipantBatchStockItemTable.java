/*
 * Holds a temporary copy of batch stock items for staff taking part in a stocktaking plan, one row
 * per plan, participant, product and batch number. It extends BaseDao, and the constructor and
 * createTable fill in BaseDao's tableName and database fields. clearTable empties or creates the
 * table, and insertItem and insertItems write synced items. queryJoinedItems reads one product's
 * batches with a unit name resolved from the unit tables.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.util.DateUtil;
import app.util.NumberUtils;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;

import java.util.List;

/**
 * 盘点任务-员工参与的批次库存项
 *
 */

public class TempParticipantBatchStockItemTable extends BaseDao {

    private static TempParticipantBatchStockItemTable instance;

    /**
     * tableName must be set here because every method builds its SQL from it.
     */
    private TempParticipantBatchStockItemTable() {

        tableName = "tempParticipantBatchStockItem";
        database = DatabaseHelper.getDatabase();

    }

    public static synchronized TempParticipantBatchStockItemTable getInstance() {
        if (instance == null) {
            instance = new TempParticipantBatchStockItemTable();


        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        String sql = "CREATE TABLE IF NOT EXISTS "
                + tableName
                + " (" + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`userId` INTEGER," + "`stockTakingPlanUid` BIGINT(19) NOT NULL,"
                + "`participantUid` BIGINT(19) NOT NULL," + "`productUid` BIGINT(19) NOT NULL,"
                + "`productBatchNo` varchar(32) NOT NULL,"
                + "`baseUnitStock` decimal(11,3) NOT NULL,"
                + "`takingStock` decimal(11,3) DEFAULT NULL,"
                + "`takingStockUnitUid` BIGINT(19) DEFAULT NULL,"
                + "`submitTime` DATETIME DEFAULT NULL," + "`adjustType` INT(10) DEFAULT NULL,"
                + "`oldStock` decimal(11,3) DEFAULT NULL," + "`newStock` decimal(11,3) DEFAULT NULL,"
                + "`preNewStock` decimal(11,3) DEFAULT NULL,"
                + "UNIQUE(stockTakingPlanUid, participantUid, productUid, productBatchNo)" + ");";
        database.execSQL(sql);

        return true;
    }

    /**
     * Deletes all rows if the table exists and creates it otherwise, so afterwards an empty table
     * exists either way.
     */
    public synchronized void clearTable() {
        if (DatabaseHelper.tableExists(tableName)) {
            database.delete(tableName, null, null);
        } else {
            createTable();
        }

    }

    /**
     * The caller gets an open cursor and must close it. Each row gives the batch number, the
     * counted stock and a unit name. The name comes from takingStockUnitUid when that matches a
     * productUnit, and otherwise from the product's base unit found through productUnitExchange
     * with isBase=1. productUid is aliased as _id, which cursor-based adapters need, and
     * operateType is a constant NULL column.
     */
    public Cursor queryJoinedItems(long productUid) {
        return database
                .query(tableName
                                + " bsi LEFT JOIN productUnit pu ON bsi.takingStockUnitUid=pu.uid LEFT JOIN productUnitExchange ex ON (bsi.productUid=ex.productUid AND ex.isBase=1) LEFT JOIN productUnit pu2 ON pu2.uid=ex.productUnitUid",
                        new String[]{"productBatchNo", "takingStock",
                                "(CASE WHEN pu.name IS NOT NULL THEN pu.name ELSE pu2.name END) AS productUnitName",
                                "bsi.productUid AS _id", "NULL AS operateType"}, "bsi.productUid=?",
                        new String[]{productUid + ""}, null, null, null);

    }

    /**
     * userId is not written, so it stays NULL. submitTime, oldStock, newStock and preNewStock are
     * stored as NULL when absent and are otherwise formatted through DateUtil or NumberUtils.
     * baseUnitStock and takingStock always go through NumberUtils.formatFiveDecimals.
     */
    public synchronized void insertItem(SyncStockTakingPlanProductBatchStockItem planProductBatchStockItem) {
        ContentValues values = new ContentValues();
        values.put("stockTakingPlanUid", planProductBatchStockItem.getStockTakingPlanUid());
        values.put("participantUid", planProductBatchStockItem.getParticipantUid());
        values.put("productUid", planProductBatchStockItem.getProductUid());
        values.put("productBatchNo", planProductBatchStockItem.getProductBatchNo());
        values.put("baseUnitStock", NumberUtils.formatFiveDecimals(planProductBatchStockItem.getBaseUnitStock()));
        values.put("takingStock", NumberUtils.formatFiveDecimals(planProductBatchStockItem.getTakingStock()));
        values.put("takingStockUnitUid", planProductBatchStockItem.getTakingStockUnitUid());
        values.put("submitTime", planProductBatchStockItem.getSubmitTime() == null ? null
                : DateUtil.formatDateTime(planProductBatchStockItem.getSubmitTime()));
        values.put("adjustType", planProductBatchStockItem.getAdjustType());
        values.put("oldStock", planProductBatchStockItem.getOldStock() == null ? null
                : NumberUtils.formatFiveDecimals(planProductBatchStockItem.getOldStock()));
        values.put("newStock", planProductBatchStockItem.getNewStock() == null ? null
                : NumberUtils.formatFiveDecimals(planProductBatchStockItem.getNewStock()));
        values.put("preNewStock",
                planProductBatchStockItem.getPreNewStock() == null ? null
                        : NumberUtils.formatFiveDecimals(planProductBatchStockItem.getPreNewStock()));
        database.insert(tableName, null, values);
    }

    /**
     * Inserts the items one at a time through insertItem, each as its own statement. Java locks
     * are reentrant, so calling the synchronized insertItem from here does not block.
     */
    public synchronized void insertItems(List<SyncStockTakingPlanProductBatchStockItem> list) {
        for(SyncStockTakingPlanProductBatchStockItem planProductBatchStockItem : list) {
            insertItem(planProductBatchStockItem);
        }

    }

}
