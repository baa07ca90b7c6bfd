/*
 * Single shared EntityTableDao that reads and writes storeCommitment rows as SyncStoreCommitment
 * objects, created on first request.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncStoreCommitment;
import java.util.ArrayList;

/**
 * DAO of the storeCommitment table; rows are read as SyncStoreCommitment.
 */
public class StoreCommitmentDao extends EntityTableDao<SyncStoreCommitment> {

    private static StoreCommitmentDao instance;

    private StoreCommitmentDao() {
        super("storeCommitment", SyncStoreCommitment.class);
    }

    /**
     * Synchronized, so threads racing on the first call get the same instance. Nothing else can
     * build one because the constructor is private.
     */
    public static synchronized StoreCommitmentDao getInstance() {
        if (instance == null) {
            instance = new StoreCommitmentDao();
        }
        return instance;
    }
}
