package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.json.JsonHelper;
import app.util.NumberUtils;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.google.gson.JsonObject;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Hung (parked) receipts kept across restarts (hangReceipt table), and the in-memory indexes of
 * RamState built from them: hangReceipts (all receipts, in the order they were hung),
 * hangReceiptsByTable (sameId -> receipts of that group) and tableGroupMap (table uid -> the
 * sameIds on the table; the tables of one group share one list, as HangOrderManager builds it).
 *
 * A receipt row holds the receipt as JSON without its product lines (those are ReceiptDao's), and
 * beside it the columns that are changed on their own: flag, payFlag, paymentInfo and the table
 * uids. Callers change the in-memory indexes themselves when they hang or take a receipt; this
 * store writes the rows, and rebuilds the indexes and the table states only in reloadAll and
 * refreshTables.
 */
public class HangDataStore extends BaseDao {

    public static final String TABLE = "hangReceipt";

    private static HangDataStore instance;

    private HangDataStore() {
        this.tableName = TABLE;
    }

    public static synchronized HangDataStore getInstance() {
        if (instance == null) {
            instance = new HangDataStore();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        database = DatabaseHelper.getDatabase();
        return database;
    }

    @Override
    public boolean createTable() {
        db().execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE + "` ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` INTEGER, `sameId` INTEGER, "
                + "`markNo` TEXT, `datetime` TEXT, `tableUids` TEXT, `flag` INTEGER, "
                + "`payFlag` INTEGER, `paymentInfo` TEXT, `data` TEXT, UNIQUE(`uid`));");
        return true;
    }

    // ---- writes ----

    /** Stores a newly hung receipt with its product lines. */
    public long insert(HangReceipt receipt) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            long id = db.insertWithOnConflict(TABLE, null, toValues(receipt), SQLiteDatabase.CONFLICT_REPLACE);
            ReceiptDao.getInstance().save(receipt);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the receipt and its current product lines over the stored ones. */
    public long save(HangReceipt receipt) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Updated in place, so the receipt keeps its place in the hang order.
            long n = db.update(TABLE, toValues(receipt), "uid=?", new String[]{String.valueOf(receipt.getUid())});
            if (n == 0) {
                n = db.insert(TABLE, null, toValues(receipt));
            }
            ReceiptDao.getInstance().save(receipt);
            db.setTransactionSuccessful();
            return n;
        } finally {
            db.endTransaction();
        }
    }

    /** A receipt that came in as a web or self-service order. */
    public long saveReceipt(HangReceipt receipt) {
        return insert(receipt);
    }

    /** Writes the receipt's own fields (not its product lines). Returns the rows changed. */
    public int update(HangReceipt receipt) {
        return db().update(TABLE, toValues(receipt), "uid=?", new String[]{String.valueOf(receipt.getUid())});
    }

    /** Writes the receipt after its tables changed (a move to another table). */
    public int saveTable(HangReceipt receipt) {
        return update(receipt);
    }

    /**
     * Marks the stored receipt as paid (payFlag 10) with the payment details. Returns the number
     * of receipts changed (0 when none has this uid).
     */
    public int updatePaymentInfo(long uid, String paymentInfo) {
        ContentValues values = new ContentValues();
        values.put("payFlag", 10);
        values.put("paymentInfo", paymentInfo);
        return db().update(TABLE, values, "uid=?", new String[]{String.valueOf(uid)});
    }

    /** Deletes the receipt and its product lines. */
    public int delete(HangReceipt receipt) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            int n = db.delete(TABLE, "uid=?", new String[]{String.valueOf(receipt.getUid())});
            ReceiptDao.getInstance().deleteByReceipt(receipt.getUid());
            db.setTransactionSuccessful();
            return n;
        } finally {
            db.endTransaction();
        }
    }

    public int removeReceipt(HangReceipt receipt) {
        return delete(receipt);
    }

    /** Deletes every stored receipt and empties the in-memory indexes. */
    public void clear() {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            ReceiptDao.getInstance().clearData();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        resetIndexes();
    }

    /** Used when no restaurant area exists: no receipt can stay on a table. */
    public void clearAll() {
        clear();
    }

    // ---- reads ----

    /** Every stored receipt with its product lines, in the order they were hung. */
    public List<HangReceipt> queryAll() {
        List<HangReceipt> list = new ArrayList<>();
        Cursor c = db().query(TABLE, null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                HangReceipt r = read(c);
                if (r != null) {
                    list.add(r);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public HangReceipt queryByUid(long uid) {
        Cursor c = db().query(TABLE, null, "uid=?", new String[]{String.valueOf(uid)}, null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    // ---- in-memory indexes ----

    /**
     * Rebuilds RamState's hang indexes from the stored receipts and shows them on the tables of
     * RamState.restaurantAreas.
     */
    public void reloadAll() {
        resetIndexes();
        for (HangReceipt receipt : queryAll()) {
            index(receipt);
        }
        markTables();
    }

    /** The areas and tables were loaded again: shows the hung receipts on the new table objects. */
    public void refreshTables() {
        if (RamState.hangReceiptsByTable == null || RamState.tableGroupMap == null) {
            reloadAll();
            return;
        }
        markTables();
    }

    private static void resetIndexes() {
        RamState.hangReceipts = new LinkedList<>();
        RamState.hangReceiptsByTable = new LinkedHashMap<>();
        RamState.tableGroupMap = new HashMap<>();
    }

    private static void index(HangReceipt receipt) {
        RamState.hangReceipts.add(receipt);
        long sameId = receipt.getSameId();
        List<HangReceipt> group = RamState.hangReceiptsByTable.get(sameId);
        if (group != null) {
            group.add(receipt);
            return;
        }
        group = new ArrayList<>();
        group.add(receipt);
        RamState.hangReceiptsByTable.put(sameId, group);
        List<SdkRestaurantTable> tables = receipt.getSdkRestaurantTables();
        if (tables == null || tables.isEmpty()) {
            return;
        }
        List<Long> sameIds = RamState.tableGroupMap.get(tables.get(0).getUid());
        if (sameIds == null) {
            sameIds = new ArrayList<>();
            sameIds.add(sameId);
            for (SdkRestaurantTable t : tables) {
                RamState.tableGroupMap.put(t.getUid(), sameIds);
            }
        } else if (!sameIds.contains(sameId)) {
            sameIds.add(sameId);
        }
    }

    /**
     * Sets each area table's state from the receipts on it, as HangOrderManager does when it hangs
     * them: one group on a table shows state 1, several show state 2 (guests and amounts added
     * up), a receipt over several tables shows state 3 on each, with the first table as host and
     * the host's name in the others' combineMsg.
     */
    private static void markTables() {
        if (RamState.restaurantAreas == null) {
            return;
        }
        for (SdkRestaurantArea area : RamState.restaurantAreas) {
            List<SdkRestaurantTable> areaTables = area.getSdkRestaurantTables();
            if (areaTables == null) {
                continue;
            }
            for (SdkRestaurantTable t : areaTables) {
                List<Long> sameIds = RamState.tableGroupMap.get(t.getUid());
                if (sameIds == null || sameIds.isEmpty()) {
                    continue;
                }
                int cnt = 0;
                BigDecimal amount = BigDecimal.ZERO;
                String datetime = null;
                String showName = null;
                SdkRestaurantTable host = null;
                for (Long sameId : sameIds) {
                    List<HangReceipt> group = RamState.hangReceiptsByTable.get(sameId);
                    if (group == null) {
                        continue;
                    }
                    for (HangReceipt r : group) {
                        cnt += r.getCnt();
                        if (r.getAmount() != null) {
                            amount = amount.add(r.getAmount());
                        }
                        datetime = r.getDatetime();
                        if (showName == null) {
                            showName = r.getShowName();
                        }
                        List<SdkRestaurantTable> tables = r.getSdkRestaurantTables();
                        if (tables != null && tables.size() > 1) {
                            host = tables.get(0);
                        }
                    }
                }
                t.setCnt(cnt);
                t.setAmount(amount);
                t.setDatetime(datetime);
                t.setServiceState(2);
                if (host != null) {
                    t.setShowState(3);
                    boolean isHost = host.getUid() == t.getUid();
                    t.setIsHost(isHost);
                    t.setCombineMsg(isHost ? "" : host.getName());
                } else {
                    t.setShowState(sameIds.size() == 1 ? 1 : 2);
                    t.setShowName(showName);
                    t.setSameId(NumberUtils.generateTimestampId());
                }
            }
        }
    }

    // ---- rows ----

    private static ContentValues toValues(HangReceipt receipt) {
        ContentValues values = new ContentValues();
        values.put("uid", receipt.getUid());
        values.put("sameId", receipt.getSameId());
        values.put("markNo", receipt.getMarkNO());
        values.put("datetime", receipt.getDatetime());
        StringBuilder tableUids = new StringBuilder();
        List<SdkRestaurantTable> tables = receipt.getSdkRestaurantTables();
        if (tables != null) {
            for (SdkRestaurantTable t : tables) {
                if (tableUids.length() > 0) {
                    tableUids.append(',');
                }
                tableUids.append(t.getUid());
            }
        }
        values.put("tableUids", tableUids.toString());
        values.put("flag", receipt.getFlag());
        values.put("payFlag", receipt.getPayFlag());
        values.put("paymentInfo", receipt.getPaymentInfo());
        JsonObject json = JsonHelper.getGson().toJsonTree(receipt).getAsJsonObject();
        json.remove("products");
        values.put("data", json.toString());
        return values;
    }

    private static HangReceipt read(Cursor c) {
        HangReceipt receipt = JsonHelper.getGson().fromJson(c.getString(c.getColumnIndex("data")), HangReceipt.class);
        if (receipt == null) {
            return null;
        }
        int flag = c.getColumnIndex("flag");
        receipt.setFlag(c.isNull(flag) ? null : c.getInt(flag));
        receipt.setPayFlag(c.getInt(c.getColumnIndex("payFlag")));
        int info = c.getColumnIndex("paymentInfo");
        receipt.setPaymentInfo(c.isNull(info) ? null : c.getString(info));
        List<Product> products = ReceiptDao.getInstance().queryProducts(receipt.getUid());
        receipt.setProducts(products);
        return receipt;
    }
}
