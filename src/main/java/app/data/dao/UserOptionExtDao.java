/*
 * Single shared EntityTableDao reading UserOptionExt rows as SyncUserOptionExt; UserOptionExtDb
 * maps the same table with its own instance.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import java.util.ArrayList;

/**
 * DAO of the UserOptionExt table; rows are read as SyncUserOptionExt.
 */
public class UserOptionExtDao extends EntityTableDao<SyncUserOptionExt> {

    private static UserOptionExtDao instance;

    private UserOptionExtDao() {
        super("UserOptionExt", SyncUserOptionExt.class);
    }

    /**
     * Synchronized, so racing first callers share one instance.
     */
    public static synchronized UserOptionExtDao getInstance() {
        if (instance == null) {
            instance = new UserOptionExtDao();
        }
        return instance;
    }
}
