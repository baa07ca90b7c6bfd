/*
 * Provides one shared DAO for the checkHistory table, mapped to SdkProductCheckHistory. It adds
 * two names for emptying the table.
 */
package app.data.dao;

import cn.valririo.www.mo.SdkProductCheckHistory;
import java.util.ArrayList;

/**
 * DAO of the checkHistory table; rows are read as SdkProductCheckHistory.
 */
public class CheckHistoryDao extends EntityTableDao<SdkProductCheckHistory> {

    private static CheckHistoryDao instance;

    private CheckHistoryDao() {
        super("checkHistory", SdkProductCheckHistory.class);
    }

    public static synchronized CheckHistoryDao getInstance() {
        if (instance == null) {
            instance = new CheckHistoryDao();
        }
        return instance;
    }

    /**
     * Both deleteAll and clear run the same unconditional delete of every row. Neither drops the
     * table.
     */
    public void deleteAll() {
        clearData();
    }

    public void clear() {
        clearData();
    }
}
