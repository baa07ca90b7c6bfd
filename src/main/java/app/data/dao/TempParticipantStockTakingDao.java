/*
 * Single shared ColumnsTableDao for the tempParticipantStockTaking table, made on first request.
 */
package app.data.dao;

/**
 * DAO of the tempParticipantStockTaking table.
 */
public class TempParticipantStockTakingDao extends ColumnsTableDao {

    private static TempParticipantStockTakingDao instance;

    private TempParticipantStockTakingDao() {
        super("tempParticipantStockTaking", "");
    }

    /**
     * Synchronized, so concurrent first calls share one instance instead of building two.
     */
    public static synchronized TempParticipantStockTakingDao getInstance() {
        if (instance == null) {
            instance = new TempParticipantStockTakingDao();
        }
        return instance;
    }
}
