/*
 * Stores pending orders in the local pendingOrder table through a lazily created singleton that
 * holds one SQLiteDatabase handle. Reads map each row to a PendingOrder by column position. Writes
 * turn a PendingOrder into ContentValues that insert and update share, and saveOrder picks between
 * them by uid. The methods that span several tables run their calls to TableStatusDao,
 * PendingOrderItemDao and PendingOrderPaymentDao between beginTransaction and endTransaction on
 * this handle, so the steps commit together only if every step returns. The block at the end gives
 * other names to the same operations, and each one forwards unchanged to one method above.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import app.log.Logger;
import app.util.ListUtils;
import app.util.NumberUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PendingOrderDao {
    /**
     * Shared instance. It is created on the first getInstance call and reused after that.
     */
    private static PendingOrderDao instance;
    /**
     * Taken from DatabaseProvider when the instance is built, and taken again every time
     * createTables runs.
     */
    private SQLiteDatabase database;

    private PendingOrderDao() {
        database = DatabaseProvider.getDatabase();
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each build an instance.
     * The constructor reads the database handle only once, on that first call.
     */
    public synchronized static PendingOrderDao getInstance() {
        if (instance == null) {
            instance = new PendingOrderDao();
        }

        return instance;
    }

    /**
     * The IF NOT EXISTS clauses make repeated calls harmless. Every run that reaches the end
     * returns true, and errors thrown by execSQL reach the caller.
     */
    public boolean createTables() {
        // Takes the handle from the provider again, so all later queries on this singleton use the
        // handle that was current when the tables were created.
        database = DatabaseProvider.getDatabase();
        //创建pending order表
        database.execSQL("CREATE TABLE IF NOT EXISTS pendingOrder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT NOT NULL," // userId标志哪个账号的订单
                + "uid INTEGER NOT NULL," // 订单id
                + "wipeZero DECIMAL(10,4),"
                + "discount DECIMAL(10,4)," // 折扣率
                + "promotionDiscount DECIMAL(10,4)," // 营销折扣
                + "manualDiscount DECIMAL(10,4)," // 手动折扣
                + "serviceFee DECIMAL(10,4)," // 服务费
                + "totalProfit DECIMAL(10,4)," // 利润
                + "totalAmount DECIMAL(10,4)," // 总金额
                + "unpaidAmount DECIMAL(10,4)," // 未支付金额
                + "taxAmount DECIMAL(10,4)," // 税收金额
                + "originalTotalAmount DECIMAL(10,4)," // 未打折前的金额
                + "receivedAmount DECIMAL(10,4)," // 已支付金额
                + "peopleCount INT," // 用餐人数
                + "remark VARCHAR(250) DEFAULT NULL," // 订单备注
                + "guiders TEXT," // 服务员
                + "customerUid INTEGER DEFAULT NULL," // 客户uid
                + "cashierUid INTEGER," // 收银员uid
                + "tableUid INTEGER DEFAULT NULL," // 桌位uid
                + "regionUid INTEGER DEFAULT NULL," // 桌区uid
                + "orderTagUids TEXT," // 标签uids
                + "sourceType SMALLINT(6)," // 订单来源
                + "sourceUid INTEGER," // 接口来源id
                + "sourceNumber VARCHAR(50)," // 来源单号
                + "state SMALLINT(6)," // 订单状态
                + "createdDateTime DATETIME," // 订单的创建时间
                + "updatedDateTime DATETIME," // 订单状态更新时间
                + "lock TINYINT(1)," // 当前订单是否加锁
                + "tableStatusUid INTEGER," // 桌位状态uid
                + "quantity INTEGER," // 订单里的商品数量
                + "rowVersion TEXT,"
                + "deposit DECIMAL(10,4));"); // 定金
        //创建PendingOrder表索引
        database.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrder_userId_uid` ON `pendingOrder` (`uid`, `userId`);");
        // Both indexes have a leading column that matches a filter. The earlier index starts with
        // uid and serves the uid=? lookups used throughout this class. This one serves filters on
        // state alone or on state together with lock.
        database.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrder_state_lock` ON `pendingOrder` (`state`, `lock`);");
        return true;
    }

    //----------------------------------------------
    //查询
    //----------------------------------------------

    public ArrayList<PendingOrder> queryOrders(String selection, String[] selectionArgs) {
        // Selects every column using the caller's where clause and arguments, for example "uid=?"
        // with {"42"}. A null selection returns all rows. The result is an empty list, never null,
        // when nothing matches or the cursor is null.
        ArrayList<PendingOrder> pendingOrderList = new ArrayList<>();
        Cursor cursor = database.query("pendingOrder", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Columns are read by position, which relies on a query with null columns
                    // returning them in CREATE TABLE order: 0 is id, 1 is userId, 2 is uid, and so
                    // on up to 32 for deposit. Adding or moving a column in createTables shifts
                    // every index after it.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    BigDecimal wipeZero = NumberUtils.stringToBigDecimal(cursor.getString(3));
                    BigDecimal discount = NumberUtils.stringToBigDecimal(cursor.getString(4));
                    BigDecimal promotionDiscount = NumberUtils.stringToBigDecimal(cursor.getString(5));
                    BigDecimal manualDiscount = NumberUtils.stringToBigDecimal(cursor.getString(6));
                    BigDecimal serviceFee = NumberUtils.stringToBigDecimal(cursor.getString(7));
                    BigDecimal totalProfit = NumberUtils.stringToBigDecimal(cursor.getString(8));
                    BigDecimal totalAmount = NumberUtils.stringToBigDecimal(cursor.getString(9));
                    BigDecimal unpaidAmount = NumberUtils.stringToBigDecimal(cursor.getString(10));
                    BigDecimal taxAmount = NumberUtils.stringToBigDecimal(cursor.getString(11));
                    BigDecimal originalTotalAmount = NumberUtils.stringToBigDecimal(cursor.getString(12));
                    BigDecimal receivedAmount = NumberUtils.stringToBigDecimal(cursor.getString(13));
                    int peopleCount = cursor.getInt(14);
                    String remark = cursor.getString(15);
                    String guiders = cursor.getString(16);
                    long customerUid = cursor.getLong(17);
                    long cashierUid = cursor.getLong(18);
                    long tableUid = cursor.getLong(19);
                    long regionUid = cursor.getLong(20);
                    String orderTagUidStr = cursor.getString(21);
                    int sourceType = cursor.getInt(22);
                    long sourceUid = cursor.getLong(23);
                    String sourceNumber = cursor.getString(24);
                    int state = cursor.getInt(25);
                    String createdDateTime = cursor.getString(26);
                    String updatedDateTime = cursor.getString(27);
                    cursor.getInt(28);// lock 暂时没有用到
                    long tableStatusUid = cursor.getLong(29);
                    BigDecimal quantity = NumberUtils.stringToBigDecimal(cursor.getString(30));
                    String rowVersion = cursor.getString(31);
                    BigDecimal deposit = null;
                    // A NULL deposit stays null and is not passed to the converter. This matches
                    // toContentValues, which leaves deposit out when it is null.
                    if (!cursor.isNull(32)) deposit = NumberUtils.stringToBigDecimal(cursor.getString(32));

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
                    // Tag uids are stored as comma-joined text, so "3,7" becomes [3, 7]. Each
                    // piece goes through Long.parseLong, so the text must have the
                    // digits-and-commas form that toContentValues writes. A NULL column leaves the
                    // tags unset on the new order.
                    if (orderTagUidStr != null) {
                        String[] tempTagUids = orderTagUidStr.split(",");
                        List<Long> orderTagUids = new ArrayList<>(tempTagUids.length);
                        for (String tempTagUid : tempTagUids) {
                            orderTagUids.add(Long.parseLong(tempTagUid));
                        }
                        pendingOrder.setOrderTagUids(orderTagUids);
                    }
                    // The stored ints are turned back into enums through the lookup methods on
                    // PendingOrderSourceType and PendingOrderState.
                    pendingOrder.setSourceType(PendingOrderSourceType.getPendingOrderSourceType(sourceType));
                    pendingOrder.setSourceUid(sourceUid);
                    pendingOrder.setSourceNumber(sourceNumber);
                    pendingOrder.setState(PendingOrderState.getPendingOrderState(state));
                    pendingOrder.setCreatedDateTime(createdDateTime);
                    pendingOrder.setUpdatedDateTime(updatedDateTime);
                    pendingOrder.setTableStatusUid(tableStatusUid);
                    pendingOrder.setQuantity(quantity);
                    pendingOrder.setRowVersion(rowVersion);
                    pendingOrder.setDeposit(deposit);

                    pendingOrderList.add(pendingOrder);
                    // Moves to the next row. The loop ends once the cursor is past the last row.
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return pendingOrderList;
    }

    public void saveOrder(PendingOrder pendingOrder) {
        // Upsert keyed by uid alone. userId is not part of the lookup, so an existing row with the
        // same uid is overwritten even if it belongs to another userId. The whole row is loaded
        // only to test whether it exists.
        if (queryOrders("uid=?", new String[]{pendingOrder.getUid() + ""}).size() == 0) {
            insertOrder(pendingOrder);
        } else {
            updateOrder(pendingOrder);
        }
    }

    //----------------------------------------------
    //插入
    //----------------------------------------------
    public void insertOrder(PendingOrder pendingOrder) {
        ContentValues values = toContentValues(pendingOrder);
        // 插入一条新的记录
        long rowId = database.insert("pendingOrder", null, values);
        // The returned row id is only logged, so the caller is never told whether the insert
        // succeeded.
        Logger.debug("qxllll pendingOrder insert res: ", rowId);
    }

    //----------------------------------------------
    //更新
    //----------------------------------------------
    public void updateOrder(PendingOrder pendingOrder) {
        ContentValues values = toContentValues(pendingOrder);
        // Updates every row with this uid. Columns left out of values keep their stored contents,
        // which matters for the optional columns skipped in toContentValues.
        database.update("pendingOrder", values, "uid=?", new String[]{pendingOrder.getUid() + ""});
    }

    /**
     * id and lock are never written. An insert therefore lets id autoincrement and leaves lock
     * NULL, and an update never changes either column.
     */
    private ContentValues toContentValues(PendingOrder pendingOrder) {
        ContentValues values = new ContentValues();
        values.put("userId", pendingOrder.getUserId());
        values.put("uid", pendingOrder.getUid());
        values.put("wipeZero", NumberUtils.bigDecimalToString(pendingOrder.getWipeZero()));
        values.put("discount", NumberUtils.bigDecimalToString(pendingOrder.getDiscount()));
        values.put("promotionDiscount", NumberUtils.bigDecimalToString(pendingOrder.getPromotionDiscount()));
        values.put("manualDiscount", NumberUtils.bigDecimalToString(pendingOrder.getManualDiscount()));
        values.put("serviceFee", NumberUtils.bigDecimalToString(pendingOrder.getServiceFee()));
        values.put("totalProfit", NumberUtils.bigDecimalToString(pendingOrder.getTotalProfit()));
        values.put("totalAmount", NumberUtils.bigDecimalToString(pendingOrder.getTotalAmount()));
        values.put("unpaidAmount", NumberUtils.bigDecimalToString(pendingOrder.getUnpaidAmount()));
        values.put("taxAmount", NumberUtils.bigDecimalToString(pendingOrder.getTaxAmount()));
        values.put("originalTotalAmount", NumberUtils.bigDecimalToString(pendingOrder.getOriginalTotalAmount()));
        values.put("receivedAmount", NumberUtils.bigDecimalToString(pendingOrder.getReceivedAmount()));
        values.put("peopleCount", pendingOrder.getPeopleCount());
        values.put("remark", pendingOrder.getRemark());
        values.put("customerUid", pendingOrder.getCustomerUid());
        values.put("cashierUid", pendingOrder.getCashierUid());
        values.put("tableUid", pendingOrder.getTableUid());
        values.put("regionUid", pendingOrder.getRegionUid());
        values.put("guiders", pendingOrder.getGuiders());
        // Only a non-empty tag list is written. For example, [3, 7] builds "3,7," and the
        // substring drops the last comma to give "3,7". When ListUtils.isNotEmpty rejects the
        // list, nothing is put, so an update keeps the previous tags instead of clearing them.
        if (ListUtils.isNotEmpty(pendingOrder.getOrderTagUids())) {
            StringBuilder orderTagUids = new StringBuilder();
            for (Long orderTagUid : pendingOrder.getOrderTagUids()) {
                orderTagUids.append(orderTagUid).append(",");
            }
            values.put("orderTagUids", orderTagUids.substring(0, orderTagUids.length() - 1));
        }
        // sourceType is written only when it is set. Otherwise an insert leaves it NULL and an
        // update keeps the stored value.
        if (pendingOrder.getSourceType() != null) {
            values.put("sourceType", pendingOrder.getSourceType().getType());
        }
        values.put("sourceUid", pendingOrder.getSourceUid());
        values.put("sourceNumber", pendingOrder.getSourceNumber());
        // state has no null check, so every order passed to insert, update or save must carry a
        // state.
        values.put("state", pendingOrder.getState().getState());
        values.put("createdDateTime", pendingOrder.getCreatedDateTime());
        values.put("updatedDateTime", pendingOrder.getUpdatedDateTime());
        values.put("tableStatusUid", pendingOrder.getTableStatusUid());
        values.put("quantity", NumberUtils.bigDecimalToString(pendingOrder.getQuantity()));
        values.put("rowVersion", pendingOrder.getRowVersion());
        // Same rule as sourceType: a null deposit is skipped, so an update cannot clear a stored
        // deposit.
        if (pendingOrder.getDeposit() != null) values.put("deposit", NumberUtils.bigDecimalToString(pendingOrder.getDeposit()));

        return values;
    }

    /**
     * 删除所有预点单
     */
    public void deleteAllData() {
        // With no where clause this removes the rows of every userId. Items and payments are not
        // touched by this call.
        database.delete("pendingOrder", null, null);
    }


    public void deleteOrders(String selection, String[] selectionArgs) {
        // Deletes with the caller's clause. A null selection removes every row, the same as
        // deleteAllData.
        database.delete("pendingOrder", selection, selectionArgs);
    }

    /**
     * Always returns a non-null PendingOrderExtend. When no order has this uid, its order and
     * items stay unset. Items are matched by pendingOrderUid equal to the order's uid, and
     * payments are not loaded here.
     */
    public PendingOrderExtend getOrderExtend(long uid) {
        PendingOrderExtend orderExtend = new PendingOrderExtend();
        List<PendingOrder> orders = queryOrders("uid=?", new String[]{uid + ""});
        if (orders.size() > 0) {
            PendingOrder order = orders.get(0);
            ArrayList<PendingOrderItem> items = PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{order.getUid() + ""});
            orderExtend.setOrder(order);
            orderExtend.setOrderItems(items);
        }

        return orderExtend;
    }

    public void updateState(long uid, PendingOrderState state) {
        ContentValues values = new ContentValues();
        // uid is written back with the same value it is matched on, so in effect only state
        // changes, on every row with that uid.
        values.put("uid", uid);
        values.put("state", state.getState());
        database.update("pendingOrder", values, "uid=?", new String[]{uid + ""});
    }

    public PendingOrderState getOrderState(long orderUid) {
        // Only uid and state are selected, so state sits at index 1 of the cursor.
        Cursor cursor = database.query("pendingOrder", new String[]{"uid", "state"}, "uid=?", new String[]{orderUid + ""},
                null, null, null);
        if (cursor != null) {
            // The state is decoded only when exactly one row matches. No row, duplicate rows or a
            // null cursor all give Unpaid. For example, a uid that was never saved reports Unpaid.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                int state = cursor.getInt(1);
                cursor.close();
                return PendingOrderState.getPendingOrderState(state);
            }
            cursor.close();
        }

        return PendingOrderState.Unpaid;
    }

    //在一个事务中保存桌位状态、订单、订单商品和支付信息
    public void saveOrderTransaction(TableStatus tableStatus, PendingOrder pendingOrder, List<PendingOrderItem> items, List<PendingOrderPayment> payments) {
        // Steps run in this order: the table status is saved when it is given, then the order is
        // upserted, then non-empty items and payments are saved. If any step throws,
        // setTransactionSuccessful is skipped, and endTransaction rolls back the writes made on
        // this handle inside the transaction.
        database.beginTransaction();
        try {
        if (tableStatus != null) {
            TableStatusDao.getInstance().save(tableStatus);
        }
        saveOrder(pendingOrder);
        if (ListUtils.isNotEmpty(items)) {
            PendingOrderItemDao.getInstance().saveItems(items);
        }
        if (ListUtils.isNotEmpty(payments)) {
            PendingOrderPaymentDao.getInstance().savePayments(payments);
        }
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    public void replaceOrder(PendingOrder pendingOrder, List<PendingOrderItem> items) {
        database.beginTransaction();
        // The old items are deleted first, so rows for items that are no longer in the list do not
        // remain under this pendingOrderUid once the new ones are saved.
        try {

        //1.删除对应pendingOrderUid的订单item
        PendingOrderItemDao.getInstance().deleteItems("pendingOrderUid=?", new String[]{pendingOrder.getUid() + ""});

        //2.保存订单信息
        PendingOrderDao.getInstance().saveOrder(pendingOrder);

        //3.保存订单item信息
        PendingOrderItemDao.getInstance().saveItems(items);

        //4.更新原table下得rowVersion
        Logger.debug("qxlll", "deleteAndInsertOrder rowversion==", pendingOrder.getRowVersion());
        // The table status row gets the order's rowVersion, so both carry the same version after
        // the replacement.
        TableStatusDao.getInstance().updateRowVersion(pendingOrder.getTableStatusUid(), pendingOrder.getRowVersion());

        // Reached only when every step above returned. Without this call, endTransaction discards
        // the delete and all the saves together.
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * 订单删除，入参order中需要有UID、TABLESTATUSUID
     */
    public void deleteOrder(PendingOrder pendingOrder) {
        // Removes the order row and its items, then sets the table status to BookedUp with order
        // uid 0L. The three writes commit or roll back as one unit.
        database.beginTransaction();
        try {

        //删除订单
        PendingOrderDao.getInstance().deleteOrders("uid=?", new String[]{pendingOrder.getUid() + ""});
        //删除商品item
        PendingOrderItemDao.getInstance().deleteItems("pendingOrderUid=?", new String[]{pendingOrder.getUid() + ""});
        //更新桌位状态、 删除桌位订单UID
        TableStatusDao.getInstance().updateStatusAndOrder(pendingOrder.getTableStatusUid(), TableInStatus.BookedUp, 0L);

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the first matching row or null. If the uid has duplicate rows, the first one the
     * query returns wins.
     */
    public PendingOrder getOrderByUid(long orderUid) {
        List<PendingOrder> orders = queryOrders("uid=?", new String[]{orderUid + ""});
        return orders.size() > 0 ? orders.get(0) : null;
    }

    public void syncOrders(List<TableStatus> tableStatuses, List<PendingOrderExtend> orderExtends, String rowVersion) {
        // Every table status and every order gets the same rowVersion before it is saved, which
        // changes the objects the caller passed in. Items and payments are saved as given. Null or
        // empty lists are skipped, and any exception rolls the whole sync back.
        database.beginTransaction();
        try {
        if (ListUtils.isNotEmpty(tableStatuses)) {
            for (TableStatus tableStatus : tableStatuses) {
                tableStatus.setRowVersion(rowVersion);
                TableStatusDao.getInstance().save(tableStatus);
            }
        }

        if (ListUtils.isNotEmpty(orderExtends)) {
            for (PendingOrderExtend orderExtend : orderExtends) {
                // getOrder() must be non-null for every extend in the list.
                orderExtend.getOrder().setRowVersion(rowVersion);
                PendingOrderDao.getInstance().saveOrder(orderExtend.getOrder());

                if (ListUtils.isNotEmpty(orderExtend.getOrderItems())) {
                    PendingOrderItemDao.getInstance().saveItems(orderExtend.getOrderItems());
                }

                if (ListUtils.isNotEmpty(orderExtend.getPayments())) {
                    PendingOrderPaymentDao.getInstance().savePayments(orderExtend.getPayments());
                }
            }
        }
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    //当修改桌台时，需要更改order的regionuid，tableuid，cashieruid
    public void updateTableInfo(long regionUid, long tableUid, long tableStatusUid, long cashierUid, String rowVersion) {
        // Matches by tableStatusUid, so every order on that table status gets the new region,
        // table, cashier and rowVersion. All other columns keep their values.
        ContentValues values = new ContentValues();
        values.put("regionUid", regionUid);
        values.put("tableUid", tableUid);
        values.put("cashierUid", cashierUid);
        values.put("rowVersion", rowVersion);
        database.update("pendingOrder", values, "tableStatusUid=?", new String[]{tableStatusUid + ""});
    }

    public BigDecimal getTotalAmount(long orderUid) {
        // Stays null when no row has this uid or the cursor is null. If the uid has duplicate
        // rows, the first row's amount is returned.
        BigDecimal totalAmount = null;
        Cursor cursor = database.query("pendingOrder", new String[]{"totalAmount"}, "uid=?", new String[]{orderUid + ""},
                null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                totalAmount = NumberUtils.stringToBigDecimal(cursor.getString(0));
            }
            cursor.close();
        }
        return totalAmount;
    }

    // ---- the names the hang-order and host code call these operations by

    public ArrayList<PendingOrder> query(String selection, String[] selectionArgs) {
        return queryOrders(selection, selectionArgs);
    }

    public PendingOrderState queryState(long orderUid) {
        return getOrderState(orderUid);
    }

    public PendingOrder queryByUid(long orderUid) {
        return getOrderByUid(orderUid);
    }

    public PendingOrderExtend queryExtendByUid(long uid) {
        return getOrderExtend(uid);
    }

    public void save(PendingOrder pendingOrder) {
        // Upsert by uid, the same as saveOrder.
        saveOrder(pendingOrder);
    }

    public void insert(PendingOrder pendingOrder) {
        // Inserts without any existence check. Calling it for a uid that is already stored adds a
        // second row, after which getOrderState reports Unpaid for that uid.
        insertOrder(pendingOrder);
    }

    public void delete(PendingOrder pendingOrder) {
        // Needs uid and tableStatusUid on the order, as deleteOrder does.
        deleteOrder(pendingOrder);
    }

    public void saveOpenTable(TableStatus tableStatus, PendingOrder pendingOrder, List<PendingOrderItem> items, List<PendingOrderPayment> payments) {
        // Runs saveOrderTransaction, so the table status, order, items and payments commit
        // together.
        saveOrderTransaction(tableStatus, pendingOrder, items, payments);
    }

    public void saveWithItems(PendingOrder pendingOrder, List<PendingOrderItem> items) {
        // Runs replaceOrder, so this order's items are deleted and rewritten from items, and the
        // table status takes the order's rowVersion.
        replaceOrder(pendingOrder, items);
    }

    public void moveToTable(long regionUid, long tableUid, long tableStatusUid, long cashierUid, String rowVersion) {
        // Moves every order on tableStatusUid, not only a single order.
        updateTableInfo(regionUid, tableUid, tableStatusUid, cashierUid, rowVersion);
    }

    public void saveAppointmentOrders(List<TableStatus> tableStatuses, List<PendingOrderExtend> orderExtends, String rowVersion) {
        // Runs syncOrders, so every given table status and order is stamped with rowVersion before
        // it is saved.
        syncOrders(tableStatuses, orderExtends, rowVersion);
    }
}
