/*
 * Manages the productBatch table of per-product stock batches. It creates the table, counts
 * products in a category that have enabled batches, reads batches into SyncProductBatch or
 * SdkProductBatch objects, builds the stock-taking batch cursor, and writes adjusted currentStock
 * values. The table name and handle are BaseDao fields set in the private constructor. Both list
 * queries share readBatch, which maps columns by position. adjustStock computes the new stock from
 * the batch snapshot each item carries, not from the row as it is now in the database.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductBatch;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkProductBatch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductBatchDao extends BaseDao {
    /**
     * Lazily created shared instance. getInstance is synchronized, so only one is ever built.
     */
    private static ProductBatchDao instance;

    private ProductBatchDao() {
        // Inherited field used by every statement in this class, so all SQL here targets
        // productBatch.
        tableName = "productBatch";
        database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductBatchDao getInstance() {
        if (instance == null) {
            instance = new ProductBatchDao();
        }

        return instance;
    }

    /**
     * 创建productBatch表
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();

        // addType and enabled default to 1. The counting and stock-taking queries here only
        // consider rows with enabled=1.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " "
                + "(`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`uid` BIGINT(19) NOT NULL,"
                + "`userId` INT(10),"
                + "`productUid` BIGINT(19) NOT NULL,"
                + "`stockFlowItemId` INT(10) NULL DEFAULT '0',"
                + "`supplierUid` BIGINT(19) NULL DEFAULT NULL,"
                + "`stock` DECIMAL(10,3),"
                + "`batchNo` VARCHAR(32) NOT NULL,"
                + "`productionDate` CHAR(19) NULL DEFAULT NULL,"
                + "`expiryDate` CHAR(19) NULL DEFAULT NULL,"
                + "`remarks` TEXT NULL DEFAULT NULL,"
                + "`datetime` CHAR(19) NOT NULL,"
                + "`currentStock` DECIMAL(10,3) NULL DEFAULT NULL,"
                + "`addType` INT(2) NOT NULL DEFAULT '1',"
                + "`enabled` INT(2) NOT NULL DEFAULT '1',"
                + "`defectiveQuantity` DECIMAL(10,3) NULL DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");";

        database.execSQL(sql);
        return true;
    }

    /**
     * Number of enabled products directly in the category that have at least one enabled batch.
     */
    public long countByCategory(long categoryUid) {
        // The subquery keeps products that appear in at least one enabled batch. COUNT runs over
        // product rows, so a product with several batches is still counted once. Example: products
        // A and B are in the category, A has two enabled batches and B has only disabled ones, so
        // the result is 1.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM product WHERE enable=1 AND categoryUid=?"
                + " AND uid IN (SELECT productUid FROM " + tableName + " WHERE enabled=1)", new String[]{categoryUid + ""});
        long count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * selection uses ? placeholders bound from values, and null means every row. Rows come back in
     * no set order.
     */
    public List<SyncProductBatch> queryBatches(String selection, String[] values) {
        List<SyncProductBatch> productBatches = new ArrayList<>();
        Cursor cursor = database.query(tableName, null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    productBatches.add(readBatch(cursor));

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return productBatches;
    }

    public List<SdkProductBatch> querySdkBatches(String selection, String[] values) {
        List<SdkProductBatch> sdkProductBatches = new ArrayList<>();
        // Rows are sorted by the datetime text in ascending order. Each batch is wrapped with a
        // zero quantity, so passing these objects to adjustStock unchanged would write back the
        // same stock.
        Cursor cursor = database.query(tableName, null, selection, values, null, null, "datetime ASC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SyncProductBatch productBatch = readBatch(cursor);

                    SdkProductBatch sdkProductBatch = new SdkProductBatch(productBatch, BigDecimal.ZERO);

                    sdkProductBatches.add(sdkProductBatch);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return sdkProductBatches;
    }

    /**
     * Reads one row of an all-columns productBatch query by position: 0 is id and is skipped, then
     * 1 is uid through 15 for defectiveQuantity, in CREATE TABLE order. Decimal columns are read
     * as text and parsed by NumberUtils.parseDecimal. Each of the three date columns becomes null
     * when null or empty and is otherwise parsed by DateUtil.parseDateTime.
     */
    private static SyncProductBatch readBatch(Cursor cursor) {
        long uid = cursor.getLong(1);
        int userId = cursor.getInt(2);
        long productUid = cursor.getLong(3);
        int stockFlowItemId = cursor.getInt(4);
        long supplierUid = cursor.getLong(5);
        String stock = cursor.getString(6);
        String batchNo = cursor.getString(7);
        String productionDate = cursor.getString(8);
        String expiryDate = cursor.getString(9);
        String remarks = cursor.getString(10);
        String datetime = cursor.getString(11);
        String currentStock = cursor.getString(12);
        int addType = cursor.getInt(13);
        int enabled = cursor.getInt(14);
        String defectiveQuantity = cursor.getString(15);

        SyncProductBatch productBatch = new SyncProductBatch();
        productBatch.setUid(uid);
        productBatch.setUserId(userId);
        productBatch.setProductUid(productUid);
        productBatch.setStockFlowItemId(stockFlowItemId);
        productBatch.setSupplierUid(supplierUid);
        productBatch.setStock(NumberUtils.parseDecimal(stock));
        productBatch.setBatchNo(batchNo);
        productBatch.setProductionDate(StringUtil.isNullOrEmpty(productionDate) ? null : DateUtil.parseDateTime(productionDate));
        productBatch.setExpiryDate(StringUtil.isNullOrEmpty(expiryDate) ? null : DateUtil.parseDateTime(expiryDate));
        productBatch.setRemarks(remarks);
        productBatch.setDatetime(StringUtil.isNullOrEmpty(datetime) ? null : DateUtil.parseDateTime(datetime));
        productBatch.setCurrentStock(NumberUtils.parseDecimal(currentStock));
        productBatch.setAddType(addType);
        productBatch.setEnabled(enabled);
        productBatch.setDefectiveQuantity(NumberUtils.parseDecimal(defectiveQuantity));

        return productBatch;
    }

    /**
     * 查询盘点相关批号
     */
    public Cursor queryStockTakingBatches(long productUid, long planCustomerUid, int isSingle) {
        Cursor cursor;
        // When isSingle is 1, the batch is joined to both the per-batch taking items and the plan
        // stock items by product and batch number. Any other value joins only the given
        // participant's plan items and puts NULL in newStock, newStockUnitUid and adjustType. Both
        // branches select eleven columns in the same order, so callers can read either cursor with
        // the same indexes. batch.uid is aliased to _id, the column Android's CursorAdapter
        // requires.
        if (isSingle == 1) {
            // The ninth column takes the counted stock from the taking item when there is one and
            // otherwise the batch's currentStock. For example, a batch with currentStock 12 and a
            // taking item newStock of 10 shows 10, and with no taking item it shows 12.
            cursor = database.query(tableName + " batch " +
                            "LEFT JOIN StockTakingProductBatchItem item  ON (batch.productUid=item.productUid AND batch.batchNo=item.productBatchNo) " +
                            "LEFT JOIN StockTakingPlanProductBatchStockItem item2  ON (batch.productUid=item2.productUid AND batch.batchNo=item2.productBatchNo) " +
                            "LEFT JOIN productUnitExchange ex ON (batch.productUid=ex.productUid AND ex.isBase=1 AND ex.enable=1) " +
                            "LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid",
                    new String[]{
                            "batch.uid AS _id",
                            "batch.batchNo",
                            "productionDate",
                            "expiryDate",
                            "item.newStock AS takingStock",
                            "item.takingStockUnitUid AS takingStockUnitUid",
                            "item2.takingStock AS newStock",
                            "item2.takingStockUnitUid AS newStockUnitUid",
                            "CASE WHEN item.newStock IS NOT NULL THEN item.newStock ELSE batch.currentStock END",
                            "pu.name AS baseUnitName",
                            "adjustType"},
                    "batch.productUid=? AND enabled=1", new String[]{productUid + ""}, null, null, null);
        } else {
            // planCustomerUid is a long concatenated into the join condition, so only plan items
            // belonging to that participant attach to each batch.
            cursor = database.query(tableName + " batch " +
                            "LEFT JOIN StockTakingPlanProductBatchStockItem item  " +
                            "ON (batch.productUid=item.productUid AND batch.batchNo=item.productBatchNo AND item.participantUid=" + planCustomerUid + ") " +
                            "LEFT JOIN productUnitExchange ex ON (batch.productUid=ex.productUid AND ex.isBase=1 AND ex.enable=1) " +
                            "LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid",
                    new String[]{"batch.uid AS _id",
                            "batch.batchNo",
                            "productionDate",
                            "expiryDate",
                            "takingStock",
                            "takingStockUnitUid",
                            "NULL AS newStock",
                            "NULL AS newStockUnitUid",
                            "batch.currentStock",
                            "pu.name AS baseUnitName",
                            "NULL AS adjustType"},
                    "batch.productUid=? AND enabled=1", new String[]{productUid + ""}, null, null, null);
        }

        // The cursor is returned open, and the caller owns it and must close it.
        return cursor;
    }

    /** Same as queryStockTakingBatches (the name the batch picker uses; from = isSingle). */
    public Cursor queryProductBatches(long productUid, long participantUid, int from) {
        return queryStockTakingBatches(productUid, participantUid, from);
    }

    /**
     * 批量调整批次库存
     *
     * @param productBatches 调整项（包含调整数量和调整前的批次库存）
     * @param subtract       是否扣减库存
     */
    public void adjustStock(List<SdkProductBatch> productBatches, boolean subtract) {
        // A transaction is opened only for a non-empty list.
        if (ListUtils.isNotEmpty(productBatches)) {
            try {
                // All updates share one transaction. If any update throws, endTransaction runs in
                // finally without setTransactionSuccessful, so every update in the call is rolled
                // back.
                database.beginTransaction();
                for (SdkProductBatch productBatch : productBatches) {
                    ContentValues contentValues = new ContentValues();
                    BigDecimal currentStock = productBatch.getProductBatch().getCurrentStock();
                    // The new value starts from the snapshot currentStock the item holds, not from
                    // a fresh read. Example: currentStock 10 and qty 2.5 give 7.5 when subtract is
                    // true and 12.5 otherwise, and NumberUtils.formatDecimal then turns that into
                    // the stored text.
                    contentValues.put("currentStock", NumberUtils.formatDecimal(subtract ? currentStock.subtract(productBatch.getQty()) : currentStock.add(productBatch.getQty())));
                    // Matches on the batch uid, which is unique in this table, so each item
                    // changes at most one row.
                    database.update(tableName, contentValues, "uid=?", new String[]{productBatch.getProductBatch().getUid() + ""});
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }
}
