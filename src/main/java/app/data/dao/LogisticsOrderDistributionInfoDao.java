/*
 * Holds one shared DAO for the logisticsorderdistributioninfo table, built on ColumnsTableDao and
 * created lazily under a class lock on first use.
 */
package app.data.dao;

/**
 * DAO of the logisticsorderdistributioninfo table.
 */
public class LogisticsOrderDistributionInfoDao extends ColumnsTableDao {

    private static LogisticsOrderDistributionInfoDao instance;

    private LogisticsOrderDistributionInfoDao() {
        super("logisticsorderdistributioninfo", "");
    }

    public static synchronized LogisticsOrderDistributionInfoDao getInstance() {
        if (instance == null) {
            instance = new LogisticsOrderDistributionInfoDao();
        }
        return instance;
    }
}
