/*
 * Stores each table's occupancy state (region, table, head counts, status, pending order, cashier,
 * mark number and more) in the tablestatus table. toContentValues and queryTableStatus map it to
 * and from TableStatus. Writes are keyed by uid alone. replaceTableStatus, deleteByPendingOrders,
 * updateMarkNo and updateStatusForOrders wrap their steps in one transaction, so an exception
 * before setTransactionSuccessful undoes them. The two pending-order batch methods also call
 * PendingOrderDao, DishesStatusManager and OrderPaymentDao from inside that transaction block.
 * clearTable and lianTai simply delegate to deleteByUid and updateMarkNo.
 */
package app.data.dao;

import android.content.ContentValues;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.util.ListUtils;
import app.util.StringUtil;

public class TableStatusDao {

    private SQLiteDatabase database;
    private static TableStatusDao instance;

    private TableStatusDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized TableStatusDao getInstance() {
        if (instance == null) {
            instance = new TableStatusDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Only the (uid, userId) pair is unique, so the same uid may exist under several userIds,
        // while every selection in this class matches uid alone. Column positions 0 through 17 are
        // what queryTableStatus reads.
        String sql = "CREATE TABLE IF NOT EXISTS tablestatus (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(11)," +
                "uid INTEGER," +
                "regionUid INTEGER," +
                "tableUid INTEGER," +
                "peopleCount INT(11)," +
                "childrenCount INT(11)," +
                "status SMALLINT(6)," +
                "pendingOrderUid INTEGER DEFAULT NULL," +
                "cashierUid INTEGER," +
                "guiders TEXT," +
                "markNo VARCHAR(50) DEFAULT NULL," +
                "updatedDateTime TEXT," +
                "createdDateTime TEXT," +
                "pendingOrderSourceType SMALLINT," +
                "customerUid INTEGER," +
                "remark TEXT," +
                "isPrepare TINYINT(1) DEFAULT 0," +
                "UNIQUE(uid, userId));";
        database.execSQL(sql);
        return true;
    }

    /**
     * Delete then insert for the same uid. If either step throws, the transaction ends unmarked
     * and the delete is rolled back. A null argument is ignored.
     */
    public void replaceTableStatus(TableStatus tableStatus) {
        if (tableStatus == null) {
            return;
        }

        database.beginTransaction();
        try {
            deleteByUid(tableStatus.getUid());
            insertTableStatus(tableStatus);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteAll() {
        // A null where clause removes every row, for all userIds.
        database.delete("tablestatus", null, null);
    }

    /**
     * Matches the uid column (the status row's own key), not the tableUid column, despite the
     * parameter name.
     */
    public void deleteByUid(long tableUid) {
        String selection = "uid=?";
        String[] values = new String[]{tableUid + ""};
        database.delete("tablestatus", selection, values);
    }

    /**
     * For each order, removes its table status row by getTableStatusUid, then its pending order by
     * the order's uid, and its dish status and payment rows by pendingOrderUid. An empty list
     * commits a transaction that changed nothing.
     */
    public void deleteByPendingOrders(List<PendingOrder> pendingOrders) {
        database.beginTransaction();
        try {

        for (PendingOrder pendingOrder : pendingOrders) {
            deleteByUid(pendingOrder.getTableStatusUid());
            PendingOrderDao.getInstance().deleteWhere("uid=?", new String[]{pendingOrder.getUid() + ""});
            DishesStatusManager.getInstance().deleteWhere("pendingOrderUid=?", new String[]{pendingOrder.getUid() + ""});
            OrderPaymentDao.getInstance().deleteWhere("pendingOrderUid=?", new String[]{pendingOrder.getUid() + ""});
        }

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Rewrites every column from toContentValues for rows with this uid. If no row matches,
     * nothing changes.
     */
    public void updateTableStatus(TableStatus tableStatus) {
        String searchKey = "uid=?";
        String[] values = new String[]{tableStatus.getUid() + ""};
        database.update("tablestatus", toContentValues(tableStatus), searchKey, values);
    }

    /**
     * Does nothing unless the mark number is non-empty and the list has entries. For example, "A1"
     * with uids [5, 7] sets markNo "A1" on both rows in one transaction, which is how lianTai
     * links tables.
     */
    public void updateMarkNo(String markNo, List<Long> tableStatusUids) {
        if (StringUtil.isNotEmpty(markNo) && ListUtils.isNotEmpty(tableStatusUids)) {
            database.beginTransaction();
            try {
            for (Long tableStatusUid : tableStatusUids) {
                ContentValues cv = new ContentValues();
                // Writing uid with the same value it is matched on leaves it unchanged, so only
                // markNo actually changes.
                cv.put("uid", tableStatusUid);
                cv.put("markNo", markNo);
                String searchKey = "uid=?";
                String[] values = new String[]{tableStatusUid + ""};
                database.update("tablestatus", cv, searchKey, values);
            }
            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Changes only status and pendingOrderUid. The uid put here equals the match key and so stays
     * the same.
     */
    public void updateStatusAndPendingOrder(long uid, TableInStatus status, long pendingOrderUid) {
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("status", status.getStatus());
        cv.put("pendingOrderUid", pendingOrderUid);
        String searchKey = "uid=?";
        String[] values = new String[]{uid + ""};
        database.update("tablestatus", cv, searchKey, values);
    }

    /**
     * Rewrites the mark number, region, table and cashier for one status row and leaves counts,
     * status and the pending order as they are.
     */
    public void updateTableInfo(long uid, String markNo, long regionUid, long tableUid, long cashierUid) {
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("markNo", markNo);
        cv.put("regionUid", regionUid);
        cv.put("tableUid", tableUid);
        cv.put("cashierUid", cashierUid);
        String searchKey = "uid=?";
        String[] values = new String[]{uid + ""};
        database.update("tablestatus", cv, searchKey, values);
    }

    /**
     * Unlike deleteByPendingOrders, this keeps each table status row and sets its status, but it
     * still deletes the order's pending order, dish status and payment rows. An empty list returns
     * before any transaction starts.
     */
    public void updateStatusForOrders(List<PendingOrder> orders, TableInStatus status) {
        if (!ListUtils.isNotEmpty(orders)) {
            return;
        }

        database.beginTransaction();
        try {

        for (PendingOrder pendingOrder : orders) {
            ContentValues cv = new ContentValues();
            cv.put("uid", pendingOrder.getTableStatusUid());
            cv.put("status", status.getStatus());
            String searchKey = "uid=?";
            String[] values = new String[]{pendingOrder.getTableStatusUid() + ""};
            database.update("tablestatus", cv, searchKey, values);

            PendingOrderDao.getInstance().deleteWhere("uid=?", new String[]{pendingOrder.getUid() + ""});
            DishesStatusManager.getInstance().deleteWhere("pendingOrderUid=?", new String[]{pendingOrder.getUid() + ""});
            OrderPaymentDao.getInstance().deleteWhere("pendingOrderUid=?", new String[]{pendingOrder.getUid() + ""});
        }

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void insertTableStatus(TableStatus deskStatuses) {
        // No existence check. A row whose (uid, userId) pair already exists is rejected by the
        // UNIQUE constraint.
        database.insert("tablestatus", null, toContentValues(deskStatuses));
    }

    /**
     * Upsert by uid alone, so a row with the same uid but a different userId counts as existing
     * and is updated, not inserted.
     */
    public void saveTableStatus(TableStatus deskStatuses) {
        String selection = "uid=?";
        String[] values = new String[]{deskStatuses.getUid() + ""};
        ArrayList<TableStatus> queryRes = queryTableStatus(selection, values);

        if (queryRes.size() == 0) {
            insertTableStatus(deskStatuses);
        } else {
            updateTableStatus(deskStatuses);
        }
    }

    /**
     * A null selection returns every row. The cursor indices follow the createTable column
     * order.
     */
    public ArrayList<TableStatus> queryTableStatus(String selection, String[] values) {
        ArrayList<TableStatus> ret = new ArrayList<TableStatus>();
        Cursor cursor = database.query("tablestatus", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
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
                    // Kept null when the column is NULL, because getInt alone cannot tell a NULL
                    // from a stored number. toContentValues writes that null back as NULL.
                    Integer pendingOrderSourceType = null;
                    if (!cursor.isNull(14)) { pendingOrderSourceType = cursor.getInt(14); }
                    long customerUid = cursor.getLong(15);
                    String remark = cursor.getString(16);
                    int isPrepare = cursor.getInt(17);

                    TableStatus tableStatus = new TableStatus();
                    tableStatus.setUid(uid);
                    tableStatus.setUserId(userId);
                    tableStatus.setRegionUid(regionUid);
                    tableStatus.setTableUid(tableUid);
                    tableStatus.setPeopleCount(peopleCount);
                    tableStatus.setChildrenCount(childrenCount);
                    // The stored int goes through TableInStatus.getTableInStatus, and
                    // toContentValues writes getStatus() back, so the two mappings must agree for
                    // a round trip.
                    tableStatus.setStatus(TableInStatus.getTableInStatus(status));
                    tableStatus.setPendingOrderUid(pendingOrderUid);
                    tableStatus.setCashierUid(cashierUid);
                    tableStatus.setGuiders(guiders);
                    tableStatus.setMarkNo(markNo);
                    tableStatus.setUpdatedDateTime(updatedDateTime);
                    tableStatus.setCreatedDateTime(createdDateTime);
                    tableStatus.setSourceType(pendingOrderSourceType == null ? null : cn.valririo.www.hostclient.objects.PendingOrderSourceType.getPendingOrderSourceType(pendingOrderSourceType));
                    tableStatus.setCustomerUid(customerUid);
                    tableStatus.setRemark(remark);
                    // Only a stored 1 reads as true; every other value reads as false.
                    tableStatus.setPrepare(isPrepare == 1);

                    ret.add(tableStatus);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Covers every column except the autoincrement id. A TableStatus whose getStatus() returns
     * null makes this method throw a NullPointerException.
     */
    private ContentValues toContentValues(TableStatus deskStatus) {
        ContentValues cv = new ContentValues();
        cv.put("userId", deskStatus.getUserId());
        cv.put("uid", deskStatus.getUid());
        cv.put("regionUid", deskStatus.getRegionUid());
        cv.put("tableUid", deskStatus.getTableUid());
        cv.put("peopleCount", deskStatus.getPeopleCount());
        cv.put("childrenCount", deskStatus.getChildrenCount());
        cv.put("status", deskStatus.getStatus().getStatus());
        cv.put("pendingOrderUid", deskStatus.getPendingOrderUid());
        cv.put("cashierUid", deskStatus.getCashierUid());
        cv.put("guiders", deskStatus.getGuiders());
        cv.put("markNo", deskStatus.getMarkNo());
        cv.put("updatedDateTime", deskStatus.getUpdatedDateTime());
        cv.put("createdDateTime", deskStatus.getCreatedDateTime());
        cv.put("pendingOrderSourceType", deskStatus.getSourceType() == null ? null : deskStatus.getSourceType().getType());
        cv.put("customerUid", deskStatus.getCustomerUid());
        cv.put("remark", deskStatus.getRemark());
        cv.put("isPrepare", deskStatus.isPrepare());
        return cv;
    }

    // ---- the names the host client calls these operations by

    public void clearTable(long tableUid) {
        // Deletes the status row whose uid column matches. Pending order, dish status and payment
        // rows are left as they are, unlike in deleteByPendingOrders.
        deleteByUid(tableUid);
    }

    /** 联台: links tables, which then share the mark number. */
    public void lianTai(String markNo, List<Long> tableStatusUids) {
        // An empty mark number or an empty list leaves every row unchanged, because updateMarkNo
        // checks both.
        updateMarkNo(markNo, tableStatusUids);
    }
}
