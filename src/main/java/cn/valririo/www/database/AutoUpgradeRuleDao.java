/*
 * Singleton that only creates the autoupgraderule table of customer-category promotion rules. Each
 * categoryUid has one rule: a promotion type with its threshold value, a repeat-purchase day
 * count, and a demotion type with the level to drop to. value is NOT NULL, so an insert without it
 * fails. createTable re-fetches the handle from DatabaseProvider and skips creation if the table
 * exists.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/*
    “晋级”的规则
 */
public class AutoUpgradeRuleDao {
    private static AutoUpgradeRuleDao instance;

    public static synchronized AutoUpgradeRuleDao getInstance() {
        if (instance == null) {
            instance = new AutoUpgradeRuleDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private AutoUpgradeRuleDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        String sqlForXmsdkAppointment = "CREATE TABLE IF NOT EXISTS autoupgraderule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "categoryUid INTEGER,"//客户分类编号
                + "upgradeType INTEGER,"//晋级类型
                + "value decimal(10,2) NOT NULL,"//对应晋级类型的晋级条件
                + "days INTEGER,"//二次消费时间
                + "degradeType INTEGER,"//降级类型
                + "degradeToValue INTEGER,"//降到哪一个等级
                + "UNIQUE(categoryUid));";
        database.execSQL(sqlForXmsdkAppointment);

        return true;
    }

}
