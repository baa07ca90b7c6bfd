/*
 * Single shared ColumnsTableDao for the sync table, made lazily.
 */
package app.data.dao;

/**
 * DAO of the sync table.
 */
public class SyncStateDao extends ColumnsTableDao {

    private static SyncStateDao instance;

    private SyncStateDao() {
        super("sync", "");
    }

    /**
     * Synchronized, so two first callers cannot each create an instance.
     */
    public static synchronized SyncStateDao getInstance() {
        if (instance == null) {
            instance = new SyncStateDao();
        }
        return instance;
    }
}
