package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import java.util.ArrayList;

/**
 * DAO of the discardreason table; rows are read as SyncDiscardReason.
 */
public class DiscardReasonDao extends EntityTableDao<SyncDiscardReason> {

    private static DiscardReasonDao instance;

    private DiscardReasonDao() {
        super("discardreason", SyncDiscardReason.class);
    }

    public static synchronized DiscardReasonDao getInstance() {
        if (instance == null) {
            instance = new DiscardReasonDao();
        }
        return instance;
    }

    /** Deletes the row of this record (by uid). */
    public int delete(SyncDiscardReason entity) {
        return delete("uid=?", new String[]{String.valueOf(uidOf(entity))});
    }
}
