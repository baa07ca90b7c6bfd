/*
 * Holds one shared DAO for the msgStatus table, created lazily on the first getInstance call.
 */
package app.data.dao;

/**
 * DAO of the msgStatus table.
 */
public class MessageStatusDao extends ColumnsTableDao {

    private static MessageStatusDao instance;

    private MessageStatusDao() {
        super("msgStatus", "");
    }

    public static synchronized MessageStatusDao getInstance() {
        if (instance == null) {
            instance = new MessageStatusDao();
        }
        return instance;
    }
}
