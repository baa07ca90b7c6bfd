/*
 * Single shared ColumnsTableDao for the ticketExtra table, which is not the ticketExt table that
 * TicketExtDao uses.
 */
package app.data.dao;

/**
 * DAO of the ticketExtra table.
 */
public class TicketExtraDao extends ColumnsTableDao {

    private static TicketExtraDao instance;

    private TicketExtraDao() {
        super("ticketExtra", "");
    }

    /**
     * Synchronized, so only one instance is built.
     */
    public static synchronized TicketExtraDao getInstance() {
        if (instance == null) {
            instance = new TicketExtraDao();
        }
        return instance;
    }
}
