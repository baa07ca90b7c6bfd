/*
 * Single shared ColumnsTableDao for the subsidyRecordItem table, made lazily by getInstance.
 */
package app.data.dao;

/**
 * DAO of the subsidyRecordItem table.
 */
public class SubsidyRecordItemDao extends ColumnsTableDao {

    private static SubsidyRecordItemDao instance;

    private SubsidyRecordItemDao() {
        super("subsidyRecordItem", "");
    }

    /**
     * Synchronized; the first call builds the instance and every later call returns it.
     */
    public static synchronized SubsidyRecordItemDao getInstance() {
        if (instance == null) {
            instance = new SubsidyRecordItemDao();
        }
        return instance;
    }
}
