/*
 * Gives one shared access object for the serviceProjectType table, built on ColumnsTableDao. The
 * object is created on the first getInstance call and then reused.
 */
package app.data.dao;

/**
 * DAO of the serviceProjectType table.
 */
public class ServiceProjectTypeDao extends ColumnsTableDao {

    private static ServiceProjectTypeDao instance;

    private ServiceProjectTypeDao() {
        super("serviceProjectType", "");
    }

    public static synchronized ServiceProjectTypeDao getInstance() {
        if (instance == null) {
            instance = new ServiceProjectTypeDao();
        }
        return instance;
    }
}
