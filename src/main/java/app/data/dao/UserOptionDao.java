/*
 * Single shared EntityTableDao reading UserOption rows as SyncUserOption; UserOptionDb maps the
 * same table separately.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import java.util.ArrayList;

/**
 * DAO of the UserOption table; rows are read as SyncUserOption.
 */
public class UserOptionDao extends EntityTableDao<SyncUserOption> {

    private static UserOptionDao instance;

    private UserOptionDao() {
        super("UserOption", SyncUserOption.class);
    }

    /**
     * Synchronized, so threads racing on the first call share one instance.
     */
    public static synchronized UserOptionDao getInstance() {
        if (instance == null) {
            instance = new UserOptionDao();
        }
        return instance;
    }
}
