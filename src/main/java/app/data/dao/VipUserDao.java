/*
 * One lazily created table object for VIP users; queryVipUsers is the only addition to
 * EntityTableDao and passes its filter straight to the inherited query.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncVipUser;
import java.util.ArrayList;

/**
 * DAO of the vipuser table; rows are read as SyncVipUser.
 */
public class VipUserDao extends EntityTableDao<SyncVipUser> {

    private static VipUserDao instance;

    private VipUserDao() {
        super("vipuser", SyncVipUser.class);
    }

    /**
     * Synchronized, so racing first calls share one instance.
     */
    public static synchronized VipUserDao getInstance() {
        if (instance == null) {
            instance = new VipUserDao();
        }
        return instance;
    }

    public ArrayList<SyncVipUser> queryVipUsers(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
