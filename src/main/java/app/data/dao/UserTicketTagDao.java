/*
 * A single, lazily built table object for the user ticket tags; everything beyond construction is
 * inherited from EntityTableDao.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import java.util.ArrayList;

/**
 * DAO of the userTicketTag table; rows are read as SyncUserTicketTag.
 */
public class UserTicketTagDao extends EntityTableDao<SyncUserTicketTag> {

    private static UserTicketTagDao instance;

    private UserTicketTagDao() {
        super("userTicketTag", SyncUserTicketTag.class);
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized UserTicketTagDao getInstance() {
        if (instance == null) {
            instance = new UserTicketTagDao();
        }
        return instance;
    }
}
