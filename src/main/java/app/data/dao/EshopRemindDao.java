/*
 * Gives one shared, lazily created DAO for the eshopRemind table, whose rows EntityTableDao reads
 * as SyncEshopRemind.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncEshopRemind;
import java.util.ArrayList;

/**
 * DAO of the eshopRemind table; rows are read as SyncEshopRemind.
 */
public class EshopRemindDao extends EntityTableDao<SyncEshopRemind> {

    private static EshopRemindDao instance;

    private EshopRemindDao() {
        super("eshopRemind", SyncEshopRemind.class);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized EshopRemindDao getInstance() {
        if (instance == null) {
            instance = new EshopRemindDao();
        }
        return instance;
    }
}
