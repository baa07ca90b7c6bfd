/*
 * Keeps one customer snapshot per ticket or order number (sn) in the customer table. On write,
 * Gson turns the SdkCustomer into customerJson text; on read, the text is turned back into
 * TicketCustomer objects. Reads and writes assume the table exists; createTable, also reached
 * through refresh, builds it. Because sn is UNIQUE, a write replaces the earlier snapshot for the
 * same sn. Insert and delete are synchronized on the shared instance, but queryList is not.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.tencent.wcdb.database.SQLiteDatabase;

import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.vo.SdkCustomer;

import java.util.ArrayList;

/**
 * The customer snapshot of each ticket / web order (customer table): the customer as it was at
 * sale time, keyed by the ticket or order number (sn). The SdkCustomer is kept as JSON.
 */
public class CustomerCache extends BaseDao {

    private static CustomerCache instance;
    /**
     * One Gson instance is shared by every write and read. Whatever it writes must parse back into
     * SdkCustomer.
     */
    private final Gson gson = new Gson();

    protected CustomerCache() {
        tableName = "customer";
    }

    public static synchronized CustomerCache getInstance() {
        if (instance == null) {
            instance = new CustomerCache();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(sn) is what makes the CONFLICT_REPLACE insert an overwrite. Saving sn "A1" twice
        // leaves one row, and that row has a new id.
        database.execSQL("CREATE TABLE IF NOT EXISTS customer (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sn TEXT,"
                + "customerUid INTEGER,"
                + "customerJson TEXT,"
                + "UNIQUE(sn));");
        return true;
    }

    /** Creates the table if needed (called when the database is set up). */
    public void refresh() {
        createTable();
    }

    // ---- reads ----

    public ArrayList<TicketCustomer> queryList(String selection, String[] selectionArgs) {
        ArrayList<TicketCustomer> list = new ArrayList<>();
        database = DatabaseHelper.getDatabase();
        // Ordering by id returns snapshots in write order; a replaced snapshot gets a new id and
        // moves to the end.
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, "id");
        // A null cursor yields an empty list instead of an exception.
        if (cursor == null) {
            return list;
        }
        try {
            int snIndex = cursor.getColumnIndex("sn");
            int jsonIndex = cursor.getColumnIndex("customerJson");
            while (cursor.moveToNext()) {
                // A NULL customerJson, written for a ticket without a customer, still produces a
                // TicketCustomer with a null customer rather than skipping the row.
                SdkCustomer customer = cursor.isNull(jsonIndex) ? null
                        : gson.fromJson(cursor.getString(jsonIndex), SdkCustomer.class);
                list.add(new TicketCustomer(customer, cursor.getString(snIndex)));
            }
        } finally {
            // The finally block closes the cursor even when Gson fails on malformed JSON.
            cursor.close();
        }
        return list;
    }

    public ArrayList<TicketCustomer> queryTicketCustomers(String selection, String[] selectionArgs) {
        return queryList(selection, selectionArgs);
    }

    // ---- writes ----

    /** Stores the snapshot, replacing an earlier one with the same sn. */
    public synchronized long insert(TicketCustomer ticketCustomer) {
        ContentValues cv = new ContentValues();
        SdkCustomer customer = ticketCustomer.getSdkCustomer();
        cv.put("sn", ticketCustomer.getOrderNo());
        // 0 marks a snapshot that has no customer.
        cv.put("customerUid", customer == null ? 0L : customer.getUid());
        if (customer == null) {
            cv.putNull("customerJson");
        } else {
            cv.put("customerJson", gson.toJson(customer));
        }
        database = DatabaseHelper.getDatabase();
        // The returned value is the new row id, or -1 if the insert fails.
        return database.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * save, saveCustomer and addCustomer are plain aliases of insert and take its lock.
     */
    public long save(TicketCustomer ticketCustomer) {
        return insert(ticketCustomer);
    }

    public long saveCustomer(TicketCustomer ticketCustomer) {
        return insert(ticketCustomer);
    }

    public long addCustomer(TicketCustomer ticketCustomer) {
        return insert(ticketCustomer);
    }

    /** Removes the snapshot of this ticket / order number. */
    public synchronized int delete(TicketCustomer ticketCustomer) {
        // Matches on the order number alone. Because of UNIQUE(sn), the count returned is 0 or 1.
        database = DatabaseHelper.getDatabase();
        return database.delete(tableName, "sn=?", new String[]{ticketCustomer.getOrderNo()});
    }
}
