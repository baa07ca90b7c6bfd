/*
 * Provides one shared DAO of the clearCheck table. The empty column string leaves it with only the
 * id, userId and uid columns.
 */
package app.data.dao;

/**
 * DAO of the clearCheck table.
 */
public class ClearCheckDao extends ColumnsTableDao {

    private static ClearCheckDao instance;

    private ClearCheckDao() {
        super("clearCheck", "");
    }

    public static synchronized ClearCheckDao getInstance() {
        if (instance == null) {
            instance = new ClearCheckDao();
        }
        return instance;
    }
}
