/*
 * Lazily created singleton ColumnsTableDao over the socketorderitem table.
 */
package app.data.dao;

/**
 * DAO of the socketorderitem table.
 */
public class SocketOrderItemDao extends ColumnsTableDao {

    private static SocketOrderItemDao instance;

    private SocketOrderItemDao() {
        super("socketorderitem", "");
    }

    /**
     * The synchronized check-then-create keeps one instance even when threads race on the first
     * call.
     */
    public static synchronized SocketOrderItemDao getInstance() {
        if (instance == null) {
            instance = new SocketOrderItemDao();
        }
        return instance;
    }
}
