package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import java.util.ArrayList;

/**
 * User option rows (UserOption table, filled by the data sync); same table as UserOptionDao.
 */
public class UserOptionDb extends EntityTableDao<SyncUserOption> {

    private static UserOptionDb instance;

    private UserOptionDb() {
        super("UserOption", SyncUserOption.class);
    }

    public static synchronized UserOptionDb getInstance() {
        if (instance == null) {
            instance = new UserOptionDb();
        }
        return instance;
    }
}
