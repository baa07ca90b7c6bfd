package app.data.dao;

/**
 * The takeoutorder table under the name DatabaseHelper uses to create it; see OrderCache.
 */
public class TakeoutOrderDao extends OrderCache {

    private static TakeoutOrderDao instance;

    protected TakeoutOrderDao() {
        super();
    }

    public static synchronized TakeoutOrderDao getInstance() {
        if (instance == null) {
            instance = new TakeoutOrderDao();
        }
        return instance;
    }
}
