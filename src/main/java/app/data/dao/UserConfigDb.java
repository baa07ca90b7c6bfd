package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import java.util.ArrayList;

/**
 * User configuration rows (userconfig table, filled by the data sync); same table as UserConfigDao.
 */
public class UserConfigDb extends EntityTableDao<SyncUserConfig> {

    private static UserConfigDb instance;

    private UserConfigDb() {
        super("userconfig", SyncUserConfig.class);
    }

    public static synchronized UserConfigDb getInstance() {
        if (instance == null) {
            instance = new UserConfigDb();
        }
        return instance;
    }
}
