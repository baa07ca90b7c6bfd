package cn.valririo.www.database;

import android.database.Cursor;

import app.data.dao.DatabaseHelper;
import app.data.dao.TicketRepository;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketAdd;

import java.util.List;

/**
 * The ticket table's DAO under the name callers in this part of the app use. The queries are
 * those of app.data.dao.TicketRepository; the methods here are the names callers use for them.
 */
public class TicketDao extends TicketRepository {

    private static TicketDao instance;

    protected TicketDao() {
        super();
    }

    public static synchronized TicketDao getInstance() {
        if (instance == null) {
            instance = new TicketDao();
        }
        return instance;
    }

    /** Tickets as upload records (SdkTicketAdd) matching the selection. */
    public List<SdkTicketAdd> query(String selection, String[] selectionArgs) {
        return queryTicketAdds(selection, selectionArgs);
    }

    /** Upload records of the ticket with this uid that are still to be sent (see findTicketAddsByUid). */
    public List<SdkTicketAdd> queryTicketAdds(long ticketUid) {
        return findTicketAddsByUid(ticketUid);
    }

    public List<Ticket> searchTickets(String whereClause, String[] whereArgs) {
        return queryTickets(whereClause, whereArgs);
    }

    /**
     * Ticket rows of the WHERE clause as a cursor for a list adapter, newest first; the id column
     * is also returned as "_id", which CursorAdapter needs. The caller closes the cursor.
     */
    public Cursor searchTicketCursor(String whereClause, String[] whereArgs) {
        return DatabaseHelper.getDatabase().query("ticket", new String[]{"uid AS _id", "*"},
                whereClause, whereArgs, null, null, "datetime desc");
    }

    /** True when a ticket for this web order number is stored. */
    public boolean existsByWebOrderNo(String webOrderNo) {
        return DatabaseHelper.countRows("ticket", "webOrderNo=?", new String[]{webOrderNo}) > 0;
    }

    public long save(Ticket ticket) {
        return insertTicket(ticket);
    }

    public void delete(Ticket ticket) {
        deleteTicket(ticket);
    }

    public void updateSendState(SdkTicketAdd ticket, int sentState, int uploadCount) {
        updateSentStateAndUploadCount(ticket, sentState, uploadCount);
    }
}
