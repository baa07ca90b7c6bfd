/*
 * Single shared EntityTableDao reading userconfig rows as SyncUserConfig; UserConfigDb maps the
 * same table with its own instance.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import java.util.ArrayList;

/**
 * DAO of the userconfig table; rows are read as SyncUserConfig.
 */
public class UserConfigDao extends EntityTableDao<SyncUserConfig> {

    private static UserConfigDao instance;

    private UserConfigDao() {
        super("userconfig", SyncUserConfig.class);
    }

    /**
     * Synchronized, so racing first callers share one instance.
     */
    public static synchronized UserConfigDao getInstance() {
        if (instance == null) {
            instance = new UserConfigDao();
        }
        return instance;
    }
}
