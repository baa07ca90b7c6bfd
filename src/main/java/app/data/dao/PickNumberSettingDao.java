/*
 * Offers one shared DAO for pickNumberSetting, extending ColumnsTableDao and created only when
 * getInstance is first called.
 */
package app.data.dao;

/**
 * DAO of the pickNumberSetting table.
 */
public class PickNumberSettingDao extends ColumnsTableDao {

    private static PickNumberSettingDao instance;

    private PickNumberSettingDao() {
        super("pickNumberSetting", "");
    }

    /**
     * Synchronized lazy creation, so every caller gets the same object.
     */
    public static synchronized PickNumberSettingDao getInstance() {
        if (instance == null) {
            instance = new PickNumberSettingDao();
        }
        return instance;
    }
}
