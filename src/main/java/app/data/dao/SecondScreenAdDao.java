/*
 * Gives one shared access object for the secondscreenad table, typed as SyncSecondScreenAD through
 * EntityTableDao. It has no methods of its own beyond getInstance, so all access goes through the
 * parent class.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import java.util.ArrayList;

/**
 * DAO of the secondscreenad table; rows are read as SyncSecondScreenAD.
 */
public class SecondScreenAdDao extends EntityTableDao<SyncSecondScreenAD> {

    private static SecondScreenAdDao instance;

    private SecondScreenAdDao() {
        super("secondscreenad", SyncSecondScreenAD.class);
    }

    public static synchronized SecondScreenAdDao getInstance() {
        if (instance == null) {
            instance = new SecondScreenAdDao();
        }
        return instance;
    }
}
