/*
 * Holds one shared DAO for the iboxPayConfig table, created lazily on the first getInstance call.
 */
package app.data.dao;

/**
 * DAO of the iboxPayConfig table.
 */
public class IboxPayConfigDao extends ColumnsTableDao {

    private static IboxPayConfigDao instance;

    private IboxPayConfigDao() {
        super("iboxPayConfig", "");
    }

    public static synchronized IboxPayConfigDao getInstance() {
        if (instance == null) {
            instance = new IboxPayConfigDao();
        }
        return instance;
    }
}
