/*
 * Holds one shared DAO for the hangOrderItem table, built on ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the hangOrderItem table.
 */
public class HangOrderItemDao extends ColumnsTableDao {

    private static HangOrderItemDao instance;

    private HangOrderItemDao() {
        // Passes a hangReceiptUid INTEGER column definition where the sibling DAOs pass an empty
        // string.
        super("hangOrderItem", "`hangReceiptUid` INTEGER");
    }

    public static synchronized HangOrderItemDao getInstance() {
        if (instance == null) {
            instance = new HangOrderItemDao();
        }
        return instance;
    }
}
