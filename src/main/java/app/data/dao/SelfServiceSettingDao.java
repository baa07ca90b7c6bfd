/*
 * Gives one shared access object for the selfServiceSetting table, built on ColumnsTableDao. The
 * object is created on the first getInstance call and then reused.
 */
package app.data.dao;

/**
 * DAO of the selfServiceSetting table.
 */
public class SelfServiceSettingDao extends ColumnsTableDao {

    private static SelfServiceSettingDao instance;

    private SelfServiceSettingDao() {
        super("selfServiceSetting", "");
    }

    public static synchronized SelfServiceSettingDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceSettingDao();
        }
        return instance;
    }
}
