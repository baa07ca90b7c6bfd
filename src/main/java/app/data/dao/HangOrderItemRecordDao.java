/*
 * Holds one shared DAO for the hangOrderItemRecord table; getInstance is synchronized, so
 * concurrent first calls create only one instance.
 */
package app.data.dao;

/**
 * DAO of the hangOrderItemRecord table.
 */
public class HangOrderItemRecordDao extends ColumnsTableDao {

    private static HangOrderItemRecordDao instance;

    private HangOrderItemRecordDao() {
        super("hangOrderItemRecord", "");
    }

    public static synchronized HangOrderItemRecordDao getInstance() {
        if (instance == null) {
            instance = new HangOrderItemRecordDao();
        }
        return instance;
    }
}
