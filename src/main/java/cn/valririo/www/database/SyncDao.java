package cn.valririo.www.database;

import app.data.dao.EntityTableDao;
import cn.valririo.www.vo.SdkSync;

/**
 * Stock flows sent to this shop from another (sync table, one SdkSync per flow, keyed by uid):
 * the flow list, and whether each was sent back and confirmed (confirmed 0: waiting, 1: taken
 * in, 2: refused).
 */
public class SyncDao extends EntityTableDao<SdkSync> {

    private static SyncDao instance;

    private SyncDao() {
        super("sync", SdkSync.class, true);
    }

    public static synchronized SyncDao getInstance() {
        if (instance == null) {
            instance = new SyncDao();
        }
        return instance;
    }

    /** Rewrites the stored flow with the same uid; stores it when it is not stored yet. */
    public int update(SdkSync sync) {
        int n = update(sync, "uid=?", new String[]{String.valueOf(sync.getUid())});
        if (n == 0 && insert(sync) >= 0) {
            n = 1;
        }
        return n;
    }

    public int count(String selection, String[] selectionArgs) {
        return (int) countRows(selection, selectionArgs);
    }
}
