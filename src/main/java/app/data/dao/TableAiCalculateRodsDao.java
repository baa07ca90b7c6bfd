/*
 * Single shared ColumnsTableDao for the tableAiCalculateRods table, created on first request.
 */
package app.data.dao;

/**
 * DAO of the tableAiCalculateRods table.
 */
public class TableAiCalculateRodsDao extends ColumnsTableDao {

    private static TableAiCalculateRodsDao instance;

    private TableAiCalculateRodsDao() {
        super("tableAiCalculateRods", "");
    }

    /**
     * A synchronized check-then-create; every call after the first returns the same object.
     */
    public static synchronized TableAiCalculateRodsDao getInstance() {
        if (instance == null) {
            instance = new TableAiCalculateRodsDao();
        }
        return instance;
    }
}
