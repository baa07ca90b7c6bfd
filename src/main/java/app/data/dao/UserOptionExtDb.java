package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import java.util.ArrayList;

/**
 * Extended user option rows (UserOptionExt table, filled by the data sync); same table as UserOptionExtDao.
 */
public class UserOptionExtDb extends EntityTableDao<SyncUserOptionExt> {

    private static UserOptionExtDb instance;

    private UserOptionExtDb() {
        super("UserOptionExt", SyncUserOptionExt.class);
    }

    public static synchronized UserOptionExtDb getInstance() {
        if (instance == null) {
            instance = new UserOptionExtDb();
        }
        return instance;
    }
}
