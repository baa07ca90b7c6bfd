package app.data.dao;

/**
 * DAO of the tempProduct table.
 */
public class TempProductDao extends ColumnsTableDao {

    private static TempProductDao instance;

    private TempProductDao() {
        super("tempProduct", "");
    }

    public static synchronized TempProductDao getInstance() {
        if (instance == null) {
            instance = new TempProductDao();
        }
        return instance;
    }
}
