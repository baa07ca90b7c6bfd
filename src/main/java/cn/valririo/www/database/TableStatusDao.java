/*
 * Persists table status rows in the tablestatus table through a single lazily created instance.
 * save decides between insert and update by querying uid. toContentValues is the one mapping used
 * for full writes, and query is the one mapping used for reads, so the column positions declared
 * in createTable must stay aligned with the indexes query reads. Other methods update or delete
 * single columns or rows keyed by uid or markNo. Multi-row work runs inside a transaction;
 * updateStatusForOrders and deleteForOrders also remove pending orders, items and payments through
 * their DAOs while that transaction is open. The last group of methods are alternate names that
 * simply delegate.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import app.log.Logger;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TableStatusDao {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TableStatusDao instance = null;

    /**
     * Synchronized, so only one instance is ever built even if the first calls race.
     */
    public static synchronized TableStatusDao getInstance() {
        if (instance == null) {
            instance = new TableStatusDao();
        }
        return instance;
    }

    /**
     * Refreshed by createTable. It is also the handle on which the transactions in this class
     * begin and end.
     */
    private SQLiteDatabase db;

    private TableStatusDao() {
        db = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        // Uses the current database handle for the table and for every later call.
        db = DatabaseProvider.getDatabase();

        // The unique key is the pair (uid, userId), while every update and delete here matches on
        // uid alone. deposit is declared DECIMAL but receives formatted text. pendingOrderUid
        // defaults to NULL, and isPrepare defaults to 0 when a value is omitted.
        String countSql = "CREATE TABLE IF NOT EXISTS tablestatus ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(11),"
                + "uid INTEGER,"
                + "regionUid INTEGER,"
                + "tableUid INTEGER,"
                + "peopleCount INT(11),"
                + "childrenCount INT(11),"
                + "status SMALLINT(6),"
                + "pendingOrderUid INTEGER DEFAULT NULL,"
                + "cashierUid INTEGER,"
                + "guiders TEXT,"
                + "markNo VARCHAR(50) DEFAULT NULL,"
                + "updatedDateTime TEXT,"
                + "createdDateTime TEXT,"
                + "pendingOrderSourceType SMALLINT,"
                + "customerUid INTEGER,"
                + "remark TEXT,"
                + "isPrepare TINYINT(1) DEFAULT 0,"
                + "rowVersion TEXT,"
                + " deposit DECIMAL(10,4),"
                + " sourceUid INTEGER,"
                + "sourceNumber VARCHAR(50),"
                + "UNIQUE(uid, userId)"
                + ");";

        db.execSQL(countSql);
        return true;
    }

    /**
     * Returns an empty list, never null, when nothing matches; a null selection returns every row.
     */
    public ArrayList<TableStatus> query(String selection, String[] selectionArgs) {
        ArrayList<TableStatus> tableStatuses = new ArrayList<>();
        Cursor cursor = db.query("tablestatus", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // Index 0 is the autoincrement id, which TableStatus is not given, so reading
                    // starts at column 1.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long regionUid = cursor.getLong(3);
                    long tableUid = cursor.getLong(4);
                    int peopleCount = cursor.getInt(5);
                    int childrenCount = cursor.getInt(6);
                    int status = cursor.getInt(7);
                    long pendingOrderUid = cursor.getLong(8);
                    long cashierUid = cursor.getLong(9);
                    String guiders = cursor.getString(10);
                    String markNo = cursor.getString(11);
                    String updatedDateTime = cursor.getString(12);
                    String createdDateTime = cursor.getString(13);
                    int sourceType = cursor.getInt(14);
                    long customerUid = cursor.getLong(15);
                    String remark = cursor.getString(16);
                    // isPrepare is written from a boolean, so only the stored value 1 reads back
                    // as true.
                    int isprepare = cursor.getInt(17);
                    String rowVersion = cursor.getString(18);
                    // `deposit` is stored as text written by NumberUtils.format in
                    // toContentValues and is parsed back here.
                    BigDecimal deposit = NumberUtils.parse(cursor.getString(19));
                    long sourceUid = cursor.getLong(20);
                    String sourceNumber = cursor.getString(21);

                    TableStatus tableStatus = new TableStatus();
                    tableStatus.setUid(uid);
                    tableStatus.setUserId(userId);
                    tableStatus.setRegionUid(regionUid);
                    tableStatus.setTableUid(tableUid);
                    tableStatus.setPeopleCount(peopleCount);
                    tableStatus.setChildrenCount(childrenCount);
                    // Reverses toContentValues, which writes getStatus() of the enum; the stored
                    // int is mapped back through getTableInStatus.
                    tableStatus.setStatus(TableInStatus.getTableInStatus(status));
                    tableStatus.setPendingOrderUid(pendingOrderUid);
                    tableStatus.setCashierUid(cashierUid);
                    tableStatus.setGuiders(guiders);
                    tableStatus.setMarkNo(markNo);
                    tableStatus.setUpdatedDateTime(updatedDateTime);
                    tableStatus.setCreatedDateTime(createdDateTime);
                    // Reverses the getType() written in toContentValues.
                    tableStatus.setSourceType(PendingOrderSourceType.getPendingOrderSourceType(sourceType));
                    tableStatus.setCustomerUid(customerUid);
                    tableStatus.setRemark(remark);
                    tableStatus.setPrepare(isprepare == 1);
                    tableStatus.setRowVersion(rowVersion);
                    tableStatus.setDeposit(deposit);
                    tableStatus.setSourceUid(sourceUid);
                    tableStatus.setSourceNumber(sourceNumber);

                    tableStatuses.add(tableStatus);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return tableStatuses;
    }

    /**
     * A uid that matches any row leads to an update of every row with that uid, whatever its
     * userId; otherwise a new row is inserted.
     */
    public void save(TableStatus order) {
        //更新或者插入数据
        ArrayList<TableStatus> tableStatuses = query("uid=?", new String[]{order.getUid() + ""});
        if (tableStatuses.size() == 0) {
            insert(order);
        } else {
            update(order);
        }
    }

    public void insert(TableStatus order) {
        db.insert("tablestatus", null, toContentValues(order));
    }

    public void update(TableStatus order) {
        db.update("tablestatus", toContentValues(order), "uid=?", new String[]{order.getUid() + ""});
    }

    /**
     * id is never written, so an insert gets a new autoincrement id and an update keeps the
     * existing one.
     */
    private ContentValues toContentValues(TableStatus order) {
        ContentValues values = new ContentValues();
        values.put("userId", order.getUserId());
        values.put("uid", order.getUid());
        values.put("regionUid", order.getRegionUid());
        values.put("tableUid", order.getTableUid());
        values.put("peopleCount", order.getPeopleCount());
        values.put("childrenCount", order.getChildrenCount());
        // getStatus() must not be null, or this line throws a NullPointerException before anything
        // is written.
        values.put("status", order.getStatus().getStatus());
        values.put("pendingOrderUid", order.getPendingOrderUid());
        values.put("cashierUid", order.getCashierUid());
        values.put("guiders", order.getGuiders());
        values.put("markNo", order.getMarkNo());
        values.put("updatedDateTime", order.getUpdatedDateTime());
        values.put("createdDateTime", order.getCreatedDateTime());
        // When the source type is null the column is left out: an insert leaves it NULL and an
        // update keeps the previous value.
        if (order.getSourceType() != null) {
            values.put("pendingOrderSourceType", order.getSourceType().getType());
        }
        values.put("customerUid", order.getCustomerUid());
        values.put("remark", order.getRemark());
        // The boolean is stored as 1 or 0, which matches the isprepare == 1 test in query.
        values.put("isPrepare", order.isPrepare());
        values.put("rowVersion", order.getRowVersion());
        // Stored as formatted text rather than a number; query parses it back with
        // NumberUtils.parse.
        values.put("deposit", NumberUtils.format(order.getDeposit()));
        values.put("sourceUid", order.getSourceUid());
        values.put("sourceNumber", order.getSourceNumber());

        return values;
    }

    /**
     * A null where clause removes every row in the table.
     */
    public void deleteAllData() {
        db.delete("tablestatus", null, null);
    }

    public void deleteByUid(long tableStatusUid) {
        db.delete("tablestatus", "uid=?", new String[]{tableStatusUid + ""});
    }


    /**
     * 删除
     *
     * @param tableStatusUid
     * @param markNos
     */
    public void deleteByUidOrMarkNo(long tableStatusUid, String markNos) {

        // When markNos is null or empty, only the row with this uid is deleted. Otherwise every
        // row whose markNo equals markNos is deleted and the uid is ignored. For example, uid 7
        // with "A1" removes all rows marked "A1" but keeps row 7 if its mark differs.
        if (TextUtils.isEmpty(markNos)) {
            db.delete("tablestatus", "uid=?", new String[]{tableStatusUid + ""});
        } else {
            db.delete("tablestatus", "markNo=?", new String[]{markNos});
        }
    }

    /**
     * 更新
     *
     * @param tableStatusUid
     * @param tableInStatus
     * @param pendingOrderUid
     */
    public void updateStatusAndOrder(long tableStatusUid, TableInStatus tableInStatus, long pendingOrderUid) {
        // Writes only status and pendingOrderUid. uid is written with the value the where clause
        // matches, so it stays the same.
        ContentValues cv = new ContentValues();
        cv.put("uid", tableStatusUid);
        cv.put("status", tableInStatus.getStatus());
        cv.put("pendingOrderUid", pendingOrderUid);
        db.update("tablestatus", cv, "uid=?", new String[]{tableStatusUid + ""});
    }

    /**
     * Changes peopleCount and nothing else on the row with this uid.
     */
    public void updatePeopleCount(long tableStatusUid, int peopleCount) {
        ContentValues cv = new ContentValues();
        cv.put("uid", tableStatusUid);
        cv.put("peopleCount", peopleCount);
        db.update("tablestatus", cv, "uid=?", new String[]{tableStatusUid + ""});
    }

    /**
     * 根据uid更新版本
     *
     * @param tableStatusUid
     * @param rowVersion
     */
    public void updateRowVersion(long tableStatusUid, String rowVersion) {
        // A null rowVersion skips the update entirely, so an existing version is never cleared
        // through this method.
        if (rowVersion != null) {
            ContentValues cv = new ContentValues();
            cv.put("uid", tableStatusUid);
            cv.put("rowVersion", rowVersion);
            db.update("tablestatus", cv, "uid=?", new String[]{tableStatusUid + ""});
        }
    }

    /**
     * 更新markNo
     *
     * @param markNo
     * @param tableStatusUid
     */
    public void updateMarkNo(String markNo, List<Long> tableStatusUid) {
        // Does nothing unless both the mark and the list are non-empty. The transaction makes
        // every listed row take the mark, or none of them if an update throws.
        if (StringUtil.isNotEmpty(markNo) && ListUtils.isNotEmpty(tableStatusUid)) {
            db.beginTransaction();
            try {
            for (Long tableUid : tableStatusUid) {
                ContentValues cv = new ContentValues();
                cv.put("uid", tableUid);
                cv.put("markNo", markNo);
                db.update("tablestatus", cv, "uid=?", new String[]{tableUid + ""});
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Rewrites the mark, region, table, cashier and rowVersion of one row. Unlike
     * updateRowVersion, a null rowVersion here is written as given.
     */
    public void updateTableInfo(long uid, String tableMarkNo, long openRegionUid, long openTableUid,
                                long openCashierUid, String rowVersion) {
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("markNo", tableMarkNo);
        cv.put("regionUid", openRegionUid);
        cv.put("tableUid", openTableUid);
        cv.put("cashierUid", openCashierUid);
        cv.put("rowVersion", rowVersion);
        db.update("tablestatus", cv, "uid=?", new String[]{uid + ""});
    }

    /**
     * For each order, sets the new status on its table status row, then deletes that order and its
     * items and payments by the order's uid. All of this happens inside this class's transaction.
     */
    public void updateStatusForOrders(List<PendingOrder> pendingOrders, TableInStatus tableInStatus) {
        if (ListUtils.isNotEmpty(pendingOrders)) {
            db.beginTransaction();
            try {
            for (PendingOrder order : pendingOrders) {
                ContentValues cv = new ContentValues();
                cv.put("uid", order.getTableStatusUid());
                cv.put("status", tableInStatus.getStatus());
                db.update("tablestatus", cv, "uid=?", new String[]{order.getTableStatusUid() + ""});

                PendingOrderDao.getInstance().deleteOrders("uid=?", new String[]{order.getUid() + ""});
                PendingOrderItemDao.getInstance().deleteItems("pendingOrderUid=?", new String[]{order.getUid() + ""});
                PendingOrderPaymentDao.getInstance().deletePayments("pendingOrderUid=?", new String[]{order.getUid() + ""});
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

    }

    /**
     * 根据uid替换或插入新数据
     *
     * @param tableStatus
     */
    public void replace(TableStatus tableStatus) {
        // Delete and insert run in one transaction, so a failure between them keeps the old row.
        // The replaced row receives a new autoincrement id.
        if (tableStatus != null) {
            db.beginTransaction();
            try {
            deleteByUid(tableStatus.getUid());
            insert(tableStatus);
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Unlike updateStatusForOrders, there is no emptiness check: an empty list commits an empty
     * transaction. Each order's table status row is removed together with its pending order, items
     * and payments.
     */
    public void deleteForOrders(List<PendingOrder> pendingOrders) {
        db.beginTransaction();
        try {
        for (PendingOrder order : pendingOrders) {
            deleteByUid(order.getTableStatusUid());

            PendingOrderDao.getInstance().deleteOrders("uid=?", new String[]{order.getUid() + ""});
            PendingOrderItemDao.getInstance().deleteItems("pendingOrderUid=?", new String[]{order.getUid() + ""});
            PendingOrderPaymentDao.getInstance().deletePayments("pendingOrderUid=?", new String[]{order.getUid() + ""});
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 查找超时的桌台uid：挂单菜品创建时间超过指定分钟数或dishesStatus为2的桌台
     *
     * @param minutes
     * @return
     */
    public List<Long> findTimeoutTableUids(int minutes) {
        List<Long> tableStatusUids = new ArrayList<>();

        // minutes is multiplied into seconds and concatenated into the SQL; for example, 30
        // becomes 1800. An item matches when it is older than that, or when its dishesStatus is 2.
        // Items with dishesStatus 4 are excluded, as is the one fixed productUid. Because every
        // condition tests columns of i, tables without items drop out despite the LEFT JOINs.
        // DISTINCT lists each table once. The age is computed from local now against the stored
        // createdDateTime text, both read as seconds by strftime.
        String sql = "SELECT DISTINCT t.uid FROM tablestatus t " +
                "   LEFT JOIN pendingOrder p ON t.uid = p.tableStatusUid " +
                "   LEFT JOIN pendingOrderItem i ON p.uid = i.pendingOrderUid " +
                "   WHERE (strftime('%s', datetime('now', 'localtime')) - strftime('%s', i.createdDateTime) > " + minutes * 60 + " " +
                "   OR i.dishesStatus = 2) AND i.dishesStatus <> 4 AND i.productUid <> 999912388869479999";

        // No bound arguments are needed, because the only variable is an int already placed in the
        // SQL.
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(0);
                    // Each timed-out table uid is logged as it is collected.
                    Logger.debug("HostClient", " 超时的桌台Uid: ", uid);
                    tableStatusUids.add(uid);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return tableStatusUids;
    }

    // ---- the names the hang-order and host code call these operations by

    public List<Long> queryTimeoutStatusUids(int minutes) {
        // Returns exactly the list that findTimeoutTableUids builds.
        return findTimeoutTableUids(minutes);
    }

    public void updateStatus(long tableStatusUid, TableInStatus tableInStatus, long pendingOrderUid) {
        // Sets both status and pendingOrderUid on the row with this uid.
        updateStatusAndOrder(tableStatusUid, tableInStatus, pendingOrderUid);
    }

    public void moveToTable(long uid, String tableMarkNo, long openRegionUid, long openTableUid,
                            long openCashierUid, String rowVersion) {
        // The same write as updateTableInfo; the table row with this uid takes over the given
        // region, table and cashier.
        updateTableInfo(uid, tableMarkNo, openRegionUid, openTableUid, openCashierUid, rowVersion);
    }

    public void updateStatusByOrders(List<PendingOrder> pendingOrders, TableInStatus tableInStatus) {
        // Also deletes each order's pending order, items and payments, not just the statuses.
        updateStatusForOrders(pendingOrders, tableInStatus);
    }

    public void deleteByOrders(List<PendingOrder> pendingOrders) {
        // Removes the status rows and the related order data within one transaction.
        deleteForOrders(pendingOrders);
    }

    /** Clears a table: its status row, and those of tables linked to it under the mark numbers. */
    public void clearTable(long tableStatusUid, String markNos) {
        // When markNos is non-empty, only rows carrying exactly that mark are deleted; the row for
        // tableStatusUid goes only if it has that mark.
        deleteByUidOrMarkNo(tableStatusUid, markNos);
    }

    /** Links tables: they share the mark number. */
    public void linkTables(String markNo, List<Long> tableStatusUids) {
        // Nothing is written if the mark or the list is empty.
        updateMarkNo(markNo, tableStatusUids);
    }
}
