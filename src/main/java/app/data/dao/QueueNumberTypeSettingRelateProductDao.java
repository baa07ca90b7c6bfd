/*
 * Gives one shared access object for the queuenumbertypesettingrelateproduct table, built on
 * ColumnsTableDao. The private constructor leaves getInstance as the only way to obtain it, and
 * that object is created lazily on the first call.
 */
package app.data.dao;

/**
 * DAO of the queuenumbertypesettingrelateproduct table.
 */
public class QueueNumberTypeSettingRelateProductDao extends ColumnsTableDao {

    private static QueueNumberTypeSettingRelateProductDao instance;

    private QueueNumberTypeSettingRelateProductDao() {
        super("queuenumbertypesettingrelateproduct", "");
    }

    public static synchronized QueueNumberTypeSettingRelateProductDao getInstance() {
        if (instance == null) {
            instance = new QueueNumberTypeSettingRelateProductDao();
        }
        return instance;
    }
}
