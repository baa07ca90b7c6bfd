/*
 * Gives one shared access object for the shift table, built on ColumnsTableDao. It is created
 * lazily by getInstance.
 */
package app.data.dao;

/**
 * DAO of the shift table.
 */
public class ShiftDao extends ColumnsTableDao {

    private static ShiftDao instance;

    private ShiftDao() {
        super("shift", "");
    }

    public static synchronized ShiftDao getInstance() {
        if (instance == null) {
            instance = new ShiftDao();
        }
        return instance;
    }
}
