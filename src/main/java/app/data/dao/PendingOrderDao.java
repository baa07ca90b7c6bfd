/*
 * Persists pending orders in the pendingOrder table and reads them back as PendingOrder objects.
 * Decimal amounts are converted to strings with NumberUtils on the way in and parsed on the way
 * out. buildValues feeds insert and update, save chooses between them by looking up the uid with
 * queryList, and the composite methods wrap save together with TableStatusDao, OrderProductDao and
 * OrderPaymentDao calls in one transaction on the handle from ApiConfig. createTable must run
 * first, and its column order is the position map queryList reads by. The last four methods
 * forward to the others under the names the host client uses.
 */
package app.data.dao;

import android.content.ContentValues;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import app.util.ListUtils;
import app.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 挂单
 */
public class PendingOrderDao {

    /**
     * Database handle from ApiConfig, refreshed by createTable; every statement and transaction in
     * this class uses it.
     */
    private SQLiteDatabase db;
    private static PendingOrderDao instance;

    synchronized public static PendingOrderDao getInstance() {
        if(null == instance) {
            instance = new PendingOrderDao();
        }
        return instance;
    }

    /**
     * Protected rather than private, though getInstance only ever builds a plain PendingOrderDao.
     */
    protected PendingOrderDao(){
        db = ApiConfig.getDatabase();
    }

    public boolean createTable() {
        db = ApiConfig.getDatabase();
        // queryList reads these columns by index in this order, from id at 0 through quantity at
        // 30. A new column must go at the end, or the indexes there must move with it.
        db.execSQL("CREATE TABLE IF NOT EXISTS pendingOrder ("+
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "userId INT NOT NULL," +
                "uid INTEGER NOT NULL," +
                "wipeZero DECIMAL(10,4)," +
                "discount DECIMAL(10,4)," +
                "promotionDiscount DECIMAL(10,4)," +
                "manualDiscount DECIMAL(10,4)," +
                "serviceFee DECIMAL(10,4)," +
                "totalProfit DECIMAL(10,4)," +
                "totalAmount DECIMAL(10,4)," +
                "unpaidAmount DECIMAL(10,4)," +
                "taxAmount DECIMAL(10,4)," +
                "originalTotalAmount DECIMAL(10,4)," +
                "receivedAmount DECIMAL(10,4)," +
                "peopleCount INT," +
                "remark VARCHAR(250) DEFAULT NULL," +
                "guiders TEXT," +
                "customerUid INTEGER DEFAULT NULL," +
                "cashierUid INTEGER," +
                "tableUid INTEGER DEFAULT NULL," +
                "regionUid INTEGER DEFAULT NULL," +
                "orderTagUids TEXT," +
                "sourceType SMALLINT(6)," +
                "sourceUid INTEGER," +
                "sourceNumber VARCHAR(50)," +
                "state SMALLINT(6)," +
                "createdDateTime DATETIME," +
                "updatedDateTime DATETIME," +
                "lock TINYINT(1)," +
                "tableStatusUid INTEGER," +
                "quantity INTEGER);");

        // The first index serves the uid lookups behind save, update and getByUid, with userId as
        // the second key; the next one serves filters on state and lock.
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrder_userId_uid` ON `pendingOrder` (`uid`, `userId`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrder_state_lock` ON `pendingOrder` (`state`, `lock`);");
        return true;
    }

    /**
     * Deletes every pendingOrder row; item, payment and table-status rows are left as they are.
     */
    public void clearAll() {
        db.delete("pendingOrder", null, null);
    }

    /**
     * Builds the column values shared by insert and update. id, guiders and lock are not written,
     * so an update keeps their stored values and an insert leaves guiders and lock NULL. Each
     * decimal passes through NumberUtils.formatDefault before storage.
     */
    private ContentValues buildValues(PendingOrder pendingOrder) {
        ContentValues values = new ContentValues();
        values.put("userId", pendingOrder.getUserId());
        values.put("uid", pendingOrder.getUid());
        values.put("wipeZero", NumberUtils.formatDefault(pendingOrder.getWipeZero()));
        values.put("discount", NumberUtils.formatDefault(pendingOrder.getDiscount()));
        values.put("promotionDiscount", NumberUtils.formatDefault(pendingOrder.getPromotionDiscount()));
        values.put("manualDiscount", NumberUtils.formatDefault(pendingOrder.getManualDiscount()));
        values.put("serviceFee", NumberUtils.formatDefault(pendingOrder.getServiceFee()));
        values.put("totalProfit", NumberUtils.formatDefault(pendingOrder.getTotalProfit()));
        values.put("totalAmount", NumberUtils.formatDefault(pendingOrder.getTotalAmount()));
        values.put("unpaidAmount", NumberUtils.formatDefault(pendingOrder.getUnpaidAmount()));
        values.put("taxAmount", NumberUtils.formatDefault(pendingOrder.getTaxAmount()));
        values.put("originalTotalAmount", NumberUtils.formatDefault(pendingOrder.getOriginalTotalAmount()));
        values.put("receivedAmount", NumberUtils.formatDefault(pendingOrder.getReceivedAmount()));
        values.put("peopleCount", pendingOrder.getPeopleCount());
        values.put("remark", pendingOrder.getRemark());
        values.put("customerUid", pendingOrder.getCustomerUid());
        values.put("cashierUid", pendingOrder.getCashierUid());
        values.put("tableUid", pendingOrder.getTableUid());
        values.put("regionUid", pendingOrder.getRegionUid());
        // Tag uids are joined with commas and the trailing comma is cut, so [3, 7] becomes "3,7,"
        // and then "3,7"; queryList splits on commas to rebuild the list. When ListUtils reports
        // the list empty, nothing is written, so an update keeps the stored tags.
        if(ListUtils.isNotEmpty(pendingOrder.getOrderTagUids())) {
            StringBuilder modifier = new StringBuilder();
            for (Long item : pendingOrder.getOrderTagUids()) {
                modifier.append(item).append(",");
            }
            values.put("orderTagUids", modifier.substring(0, modifier.length() - 1));
        }
        // A null source type leaves the column out, the same as the tags.
        if(pendingOrder.getSourceType() != null) {
            values.put("sourceType", pendingOrder.getSourceType().getType());
        }
        values.put("sourceUid", pendingOrder.getSourceUid());
        values.put("sourceNumber", pendingOrder.getSourceNumber());
        // getState() must be non-null here, because its code is taken without the check that
        // sourceType gets.
        values.put("state", pendingOrder.getState().getState());
        values.put("createdDateTime", pendingOrder.getCreatedDateTime());
        values.put("updatedDateTime", pendingOrder.getUpdatedDateTime());
        values.put("tableStatusUid", pendingOrder.getTableStatusUid());
        values.put("quantity", NumberUtils.formatDefault(pendingOrder.getQuantity()));
        return values;
    }

    /**
     * 批量保存桌台状态和挂单
     */
    public void saveBatch(List<TableStatus> tableStatusList, List<PendingOrderExtend> extendList) {
        // Table statuses go first, then each order followed by its items and payments. The finally
        // block always ends the transaction, but only a run that reaches setTransactionSuccessful
        // commits, so an exception from any step rolls back what this transaction wrote.
        db.beginTransaction();
        try {

        if(ListUtils.isNotEmpty(tableStatusList)) {
            for(TableStatus tableStatus : tableStatusList) {
                TableStatusDao.getInstance().saveTableStatus(tableStatus);
            }
        }

        if(ListUtils.isNotEmpty(extendList)) {
            for(PendingOrderExtend extend : extendList) {
                // save inserts or updates by uid, so an order already stored has its columns
                // overwritten instead of gaining a second row.
                save(extend.getOrder());

                if(ListUtils.isNotEmpty(extend.getOrderItems())) {
                    OrderProductDao.getInstance().insertAll(extend.getOrderItems());
                }

                if(ListUtils.isNotEmpty(extend.getPayments())) {
                    OrderPaymentDao.getInstance().insertAll(extend.getPayments());
                }

            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 订单
     */
    public void saveOrderWithDetails(TableStatus tableStatus, PendingOrder pendingOrder, List<PendingOrderItem> products, List<PendingOrderPayment> payments) {
        // Same commit-or-roll-back pattern as saveBatch, for a single order. tableStatus may be
        // null and is then skipped; pendingOrder must not be null.
        db.beginTransaction();
        try {

        if(tableStatus != null)
            TableStatusDao.getInstance().saveTableStatus(tableStatus);

        save(pendingOrder);

        if(ListUtils.isNotEmpty(products)) {
            OrderProductDao.getInstance().insertAll(products);
        }

        if(ListUtils.isNotEmpty(payments)) {
            OrderPaymentDao.getInstance().insertAll(payments);
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the order's items: item rows with this pendingOrderUid are deleted before products
     * is inserted, so products becomes the full item set. The delete, save and insert run in one
     * transaction on db, which commits only if all three return.
     */
    public void saveWithItems(PendingOrder pendingOrder, List<PendingOrderItem> products) {
        db.beginTransaction();
        try {
        OrderProductDao.getInstance().deleteWhere("pendingOrderUid=?", new String[] { pendingOrder.getUid() + "" });
        getInstance().save(pendingOrder);
        OrderProductDao.getInstance().insertAll(products);
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the order row and all its item rows. It then calls
     * TableStatusDao.updateStatusAndPendingOrder with the order's tableStatusUid,
     * TableInStatus.BookedUp and 0L, and the three steps commit together or not at all.
     */
    public void deleteWithItems(PendingOrder pendingOrder) {
        db.beginTransaction();
        try {
        getInstance().deleteWhere("uid=?", new String[] { pendingOrder.getUid() + "" });
        OrderProductDao.getInstance().deleteWhere("pendingOrderUid=?", new String[] { pendingOrder.getUid() + "" });

        TableStatusDao.getInstance().updateStatusAndPendingOrder(pendingOrder.getTableStatusUid(), TableInStatus.BookedUp, 0L);

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * selection and selectionArgs go straight to delete, so a null selection removes every row.
     */
    public void deleteWhere(String selection, String[] selectionArgs) {
        db.delete("pendingOrder", selection, selectionArgs);
    }

    /**
     * Matches on uid, not id, so the id held in pendingOrder plays no part; nothing changes if the
     * uid is not stored.
     */
    public void update(PendingOrder pendingOrder) {
        db.update("pendingOrder", buildValues(pendingOrder), "uid=?", new String[]{pendingOrder.getUid() + ""});
    }

    /**
     * Writes only state; uid is set to the same value it matches on, and amounts and other columns
     * keep their stored values.
     */
    public void updateState(long uid, PendingOrderState pendingOrderState) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("state", pendingOrderState.getState());
        db.update("pendingOrder", values, "uid=?", new String[]{uid + ""});
    }

    public void insert(PendingOrder pendingOrder) {
        db.insert("pendingOrder", null, buildValues(pendingOrder));
    }

    /**
     * Upsert by uid: one lookup through queryList, then insert when no row matches and update
     * otherwise.
     */
    public void save(PendingOrder pendingOrder) {
        ArrayList<PendingOrder> list = queryList("uid=?", new String[]{pendingOrder.getUid() + ""});
        if(list.size() == 0) {
            insert(pendingOrder);
        } else {
            update(pendingOrder);
        }
    }

    /**
     * Always returns a PendingOrderExtend. When the uid is unknown, neither setOrder nor
     * setOrderItems is called on it; otherwise the items are the OrderProductDao rows whose
     * pendingOrderUid matches.
     */
    public PendingOrderExtend getExtendByUid(long pendingOrderUid) {
        PendingOrderExtend extend = new PendingOrderExtend();
        ArrayList<PendingOrder> pendingOrders = queryList("uid=?", new String[]{pendingOrderUid + ""});
        if(pendingOrders.size() > 0) {
            PendingOrder pendingOrder = pendingOrders.get(0);
            ArrayList<PendingOrderItem> pendingOrderItems = OrderProductDao.getInstance().queryList("pendingOrderUid=?", new String[]{ pendingOrder.getUid() + "" });
            extend.setOrder(pendingOrder);
            extend.setOrderItems(pendingOrderItems);
        }
        return extend;
    }

    /**
     * Falls back to PendingOrderState.Unpaid when the cursor is null or the uid matches zero rows
     * or more than one. With exactly one match, the code at index 1 (the projection is uid, then
     * state) is mapped through getPendingOrderState.
     */
    public PendingOrderState getStateByUid(long pendingOrderUid) {
        PendingOrderState pendingOrderState = PendingOrderState.Unpaid;
        Cursor cursor = db.query("pendingOrder", new String[]{"uid", "state"}, "uid=?", new String[]{pendingOrderUid + ""}, null, null, null);
        if(null != cursor) {
            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                final int state = cursor.getInt(1);
                pendingOrderState = PendingOrderState.getPendingOrderState(state);
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return pendingOrderState;
    }

    /**
     * Returns the first match or null; if several rows share the uid, the first one the query
     * yields wins.
     */
    public PendingOrder getByUid(long uid) {
        ArrayList<PendingOrder> list = queryList("uid=?", new String[]{ uid + "" });
        if(list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Builds a PendingOrder from each row by column index, so the indexes below must track
     * createTable's column order. Returns an empty list when nothing matches or the cursor is
     * null.
     */
    public ArrayList<PendingOrder> queryList(String selection, String[] selectionArgs) {
        ArrayList<PendingOrder> pendingOrderList = new ArrayList<PendingOrder>();
        Cursor cursor = db.query("pendingOrder", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id                     = cursor.getInt(0);
                    int userId                 = cursor.getInt(1);
                    long uid                   = cursor.getLong(2);
                    // buildValues stored the amounts as formatted strings, so each is parsed back
                    // with NumberUtils.parseDecimal.
                    BigDecimal wipeZero        = NumberUtils.parseDecimal(cursor.getString(3));
                    BigDecimal discount        = NumberUtils.parseDecimal(cursor.getString(4));
                    BigDecimal promotionDiscount = NumberUtils.parseDecimal(cursor.getString(5));
                    BigDecimal manualDiscount   = NumberUtils.parseDecimal(cursor.getString(6));
                    BigDecimal serviceFee      = NumberUtils.parseDecimal(cursor.getString(7));
                    BigDecimal totalProfit     = NumberUtils.parseDecimal(cursor.getString(8));
                    BigDecimal totalAmount     = NumberUtils.parseDecimal(cursor.getString(9));
                    BigDecimal unpaidAmount    = NumberUtils.parseDecimal(cursor.getString(10));
                    BigDecimal taxAmount       = NumberUtils.parseDecimal(cursor.getString(11));
                    BigDecimal originalTotalAmount = NumberUtils.parseDecimal(cursor.getString(12));
                    BigDecimal receivedAmount = NumberUtils.parseDecimal(cursor.getString(13));
                    int peopleCount            = cursor.getInt(14);
                    String remark              = cursor.getString(15);
                    String guiders             = cursor.getString(16);
                    long customerUid           = cursor.getLong(17);
                    long cashierUid            = cursor.getLong(18);
                    long tableUid              = cursor.getLong(19);
                    long regionUid             = cursor.getLong(20);
                    String orderTagUids        = cursor.getString(21);
                    int sourceType             = cursor.getInt(22);
                    long sourceUid             = cursor.getLong(23);
                    String sourceNumber        = cursor.getString(24);
                    int state                  = cursor.getInt(25);
                    String createdDateTime     = cursor.getString(26);
                    String updatedDateTime     = cursor.getString(27);
                    int lock                   = cursor.getInt(28);
                    long tableStatusUid        = cursor.getLong(29);
                    BigDecimal quantity        = NumberUtils.parseDecimal(cursor.getString(30));

                    PendingOrder pendingOrder = new PendingOrder();
                    pendingOrder.setId(id);
                    pendingOrder.setUid(uid);
                    pendingOrder.setUserId(userId);
                    pendingOrder.setWipeZero(wipeZero);
                    pendingOrder.setDiscount(discount);
                    pendingOrder.setPromotionDiscount(promotionDiscount);
                    pendingOrder.setManualDiscount(manualDiscount);
                    pendingOrder.setServiceFee(serviceFee);
                    pendingOrder.setTotalProfit(totalProfit);
                    pendingOrder.setTotalAmount(totalAmount);
                    pendingOrder.setUnpaidAmount(unpaidAmount);
                    pendingOrder.setTaxAmount(taxAmount);
                    pendingOrder.setOriginalTotalAmount(originalTotalAmount);
                    pendingOrder.setReceivedAmount(receivedAmount);
                    pendingOrder.setPeopleCount(peopleCount);
                    pendingOrder.setRemark(remark);
                    pendingOrder.setGuiders(guiders);
                    pendingOrder.setCustomerUid(customerUid);
                    pendingOrder.setCashierUid(cashierUid);
                    pendingOrder.setTableUid(tableUid);
                    pendingOrder.setRegionUid(regionUid);
                    // Rebuilds the tag list from the comma string that buildValues wrote, so "3,7"
                    // gives [3, 7]. A NULL column leaves the tags unset, and any piece that is not
                    // a number makes Long.parseLong throw.
                    if(orderTagUids != null) {
                        String[] tmpTagUidArray = orderTagUids.split(",");
                        ArrayList<Long> orderTagUidList = new ArrayList<Long>(tmpTagUidArray.length);
                        for(String uids : tmpTagUidArray) {
                            orderTagUidList.add(Long.parseLong(uids));
                        }
                        pendingOrder.setOrderTagUids(orderTagUidList);
                    }
                    pendingOrder.setSourceType(PendingOrderSourceType.getPendingOrderSourceType(sourceType));
                    pendingOrder.setSourceUid(sourceUid);
                    pendingOrder.setSourceNumber(sourceNumber);
                    pendingOrder.setState(PendingOrderState.getPendingOrderState(state));
                    pendingOrder.setCreatedDateTime(createdDateTime);
                    pendingOrder.setUpdatedDateTime(updatedDateTime);
                    pendingOrder.setTableStatusUid(tableStatusUid);
                    pendingOrder.setQuantity(quantity);

                    pendingOrderList.add(pendingOrder);
                    cursor.moveToNext();
                }

            }
            cursor.close();
        }
        return pendingOrderList;
    }

    // ---- the names the host client calls these operations by

    public PendingOrderState queryState(long pendingOrderUid) {
        // Delegates unchanged, so the Unpaid fallback of getStateByUid applies.
        return getStateByUid(pendingOrderUid);
    }

    public ArrayList<PendingOrder> query(String selection, String[] selectionArgs) {
        return queryList(selection, selectionArgs);
    }

    public void updateLockState(long uid, PendingOrderState pendingOrderState) {
        // Only the state column changes, through updateState; the lock column is not touched.
        updateState(uid, pendingOrderState);
    }

    public void deletePendingOrder(PendingOrder pendingOrder) {
        // Runs the full transactional delete, including the table-status reset.
        deleteWithItems(pendingOrder);
    }
}
