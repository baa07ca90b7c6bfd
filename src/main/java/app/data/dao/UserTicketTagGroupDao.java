/*
 * One lazily built table object for ticket tag groups, created on the first getInstance call; all
 * other behaviour comes from EntityTableDao.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import java.util.ArrayList;

/**
 * DAO of the userTicketTagGroup table; rows are read as SyncUserTicketTagGroup.
 */
public class UserTicketTagGroupDao extends EntityTableDao<SyncUserTicketTagGroup> {

    private static UserTicketTagGroupDao instance;

    private UserTicketTagGroupDao() {
        super("userTicketTagGroup", SyncUserTicketTagGroup.class);
    }

    /**
     * Synchronized, so racing first calls make one instance.
     */
    public static synchronized UserTicketTagGroupDao getInstance() {
        if (instance == null) {
            instance = new UserTicketTagGroupDao();
        }
        return instance;
    }
}
