package app.data.dao;

import cn.valririo.www.mo.TicketExt;
import java.util.ArrayList;

/**
 * DAO of the ticketExt table; rows are read as TicketExt.
 */
public class TicketExtDao extends EntityTableDao<TicketExt> {

    private static TicketExtDao instance;

    private TicketExtDao() {
        super("ticketExt", TicketExt.class);
    }

    public static synchronized TicketExtDao getInstance() {
        if (instance == null) {
            instance = new TicketExtDao();
        }
        return instance;
    }

    /** Extension row of the ticket with this uid, or null. */
    public TicketExt queryByTicketUid(long ticketUid) {
        return queryFirst("ticketUid=?", new String[]{String.valueOf(ticketUid)});
    }

    /** Saves the extension, replacing the row of the same ticket. */
    public long save(TicketExt ticketExt) {
        delete("ticketUid=?", new String[]{String.valueOf(ticketExt.getTicketUid())});
        return insert(ticketExt);
    }
}
