package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncAuth;
import java.util.ArrayList;

/**
 * DAO of the auth table; rows are read as SyncAuth.
 */
public class AuthDao extends EntityTableDao<SyncAuth> {

    private static AuthDao instance;

    private AuthDao() {
        super("auth", SyncAuth.class);
    }

    public static synchronized AuthDao getInstance() {
        if (instance == null) {
            instance = new AuthDao();
        }
        return instance;
    }
}
