/*
 * Single shared ColumnsTableDao for the subsidyRecord table, made lazily.
 */
package app.data.dao;

/**
 * DAO of the subsidyRecord table.
 */
public class SubsidyRecordDao extends ColumnsTableDao {

    private static SubsidyRecordDao instance;

    private SubsidyRecordDao() {
        super("subsidyRecord", "");
    }

    /**
     * Synchronized, so concurrent first callers cannot create two instances.
     */
    public static synchronized SubsidyRecordDao getInstance() {
        if (instance == null) {
            instance = new SubsidyRecordDao();
        }
        return instance;
    }
}
