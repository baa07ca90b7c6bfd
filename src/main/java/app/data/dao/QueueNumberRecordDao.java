/*
 * Gives one shared access object for the queuenumberrecord table, built on ColumnsTableDao. The
 * private constructor leaves getInstance as the only way to obtain it.
 */
package app.data.dao;

/**
 * DAO of the queuenumberrecord table.
 */
public class QueueNumberRecordDao extends ColumnsTableDao {

    private static QueueNumberRecordDao instance;

    private QueueNumberRecordDao() {
        super("queuenumberrecord", "");
    }

    public static synchronized QueueNumberRecordDao getInstance() {
        if (instance == null) {
            instance = new QueueNumberRecordDao();
        }
        return instance;
    }
}
