/*
 * Holds one shared DAO for the hangOrder table, built on ColumnsTableDao with an empty second
 * constructor argument.
 */
package app.data.dao;

/**
 * DAO of the hangOrder table.
 */
public class HangOrderDao extends ColumnsTableDao {

    private static HangOrderDao instance;

    private HangOrderDao() {
        super("hangOrder", "");
    }

    public static synchronized HangOrderDao getInstance() {
        if (instance == null) {
            instance = new HangOrderDao();
        }
        return instance;
    }
}
