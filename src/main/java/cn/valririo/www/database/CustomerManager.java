/*
 * Gives callers one shared instance of the ticket-customer storage inherited from CustomerCache;
 * each wrapper passes its selection, insert or delete straight to the inherited queryList, insert
 * or delete.
 */
package cn.valririo.www.database;

import app.data.dao.CustomerCache;
import cn.valririo.www.mo.TicketCustomer;

import java.util.ArrayList;

/**
 * The per-ticket customer snapshots (customer table) under the name callers in this part of the
 * app use; storage is app.data.dao.CustomerCache.
 */
public class CustomerManager extends CustomerCache {

    private static CustomerManager instance;

    protected CustomerManager() {
        super();
    }

    /**
     * Synchronized so that first calls from two threads still create only one instance.
     */
    public static synchronized CustomerManager getInstance() {
        if (instance == null) {
            instance = new CustomerManager();
        }
        return instance;
    }

    public ArrayList<TicketCustomer> query(String selection, String[] selectionArgs) {
        return queryList(selection, selectionArgs);
    }

    /**
     * Runs the same queryList as query; either name returns identical results.
     */
    public ArrayList<TicketCustomer> searchTicketCustomers(String selection, String[] selectionArgs) {
        return queryList(selection, selectionArgs);
    }

    public long setTicketCustomer(TicketCustomer ticketCustomer) {
        return insert(ticketCustomer);
    }

    public int deleteTicketCustomer(TicketCustomer ticketCustomer) {
        return delete(ticketCustomer);
    }
}
