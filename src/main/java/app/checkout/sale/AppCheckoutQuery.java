package app.checkout.sale;

import java.util.List;

import com.tencent.wcdb.database.SQLiteDatabase;

import app.data.dao.DatabaseHelper;
import app.data.dao.UserConfigDao;
import app.json.JsonHelper;
import app.log.Logger;
import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.db.impl.CheckoutQueryImpl;
import cn.garravan.valririo.checkout.promotion.query.PromotionQueryBase;
import cn.garravan.valririo.sync.entity.SyncUserConfig;

/**
 * The discount engine's queries over the app's own database: the promotion tables are read by
 * CheckoutQueryImpl, the numbered shop settings (DiscountSwitch) come from the user configs, and
 * the engine's log goes to the app log. ensureInstalled binds it before a calculation, again
 * whenever the app has opened another database (another account).
 */
public class AppCheckoutQuery extends CheckoutQueryImpl {

    private static SQLiteDatabase boundDatabase;

    public static synchronized void ensureInstalled() {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        if (QueryHolder.getQuery() == null || database != boundDatabase) {
            PromotionQueryBase.initHelper(database);
            boundDatabase = database;
            QueryHolder.setQuery(new AppCheckoutQuery());
        }
    }

    /**
     * The value of the first user config of the setting's number; "" when there is none.
     */
    @Override
    public String describe(Integer tenant, Integer settingNumber) {
        if (settingNumber == null) {
            return "";
        }
        List<SyncUserConfig> configs = UserConfigDao.getInstance().query(null, null);
        for (SyncUserConfig config : configs) {
            if (config.getConfigTypeNumber() == settingNumber.intValue()) {
                return config.getConfigValue();
            }
        }
        return "";
    }

    @Override
    public void log(Object event) {
        if (Logger.enabled && event != null) {
            Logger.printChunked(serialize(event));
        }
    }

    @Override
    public String serialize(Object value) {
        return value == null ? null : JsonHelper.getGson().toJson(value);
    }
}
