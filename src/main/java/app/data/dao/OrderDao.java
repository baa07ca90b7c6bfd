package app.data.dao;

/**
 * The pending (hung / table) orders, pendingOrder table, under the name the order manager and
 * DatabaseHelper use; all queries are PendingOrderDao's.
 */
public class OrderDao extends PendingOrderDao {

    private static OrderDao instance;

    protected OrderDao() {
        super();
    }

    public static synchronized OrderDao getInstance() {
        if (instance == null) {
            instance = new OrderDao();
        }
        return instance;
    }

    /** Creates the table if needed (called when the database is set up). */
    public void refresh() {
        createTable();
    }
}
