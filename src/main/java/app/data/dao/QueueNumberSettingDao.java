/*
 * Gives one shared access object for the queuenumbersetting table, built on ColumnsTableDao. The
 * private constructor leaves getInstance as the only way to obtain it.
 */
package app.data.dao;

/**
 * DAO of the queuenumbersetting table.
 */
public class QueueNumberSettingDao extends ColumnsTableDao {

    private static QueueNumberSettingDao instance;

    private QueueNumberSettingDao() {
        super("queuenumbersetting", "");
    }

    public static synchronized QueueNumberSettingDao getInstance() {
        if (instance == null) {
            instance = new QueueNumberSettingDao();
        }
        return instance;
    }
}
