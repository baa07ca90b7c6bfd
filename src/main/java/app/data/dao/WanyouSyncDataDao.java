/*
 * One lazily created ColumnsTableDao for the wanyousyncdata table; getInstance is synchronized, so
 * threads racing on the first call still share one instance.
 */
package app.data.dao;

/**
 * DAO of the wanyousyncdata table.
 */
public class WanyouSyncDataDao extends ColumnsTableDao {

    private static WanyouSyncDataDao instance;

    private WanyouSyncDataDao() {
        super("wanyousyncdata", "");
    }

    public static synchronized WanyouSyncDataDao getInstance() {
        if (instance == null) {
            instance = new WanyouSyncDataDao();
        }
        return instance;
    }
}
