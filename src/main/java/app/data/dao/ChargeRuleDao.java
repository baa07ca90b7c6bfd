package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncChargeRule;
import cn.valririo.www.mo.ChargeRule;
import java.util.ArrayList;

/**
 * DAO of the chargerule table; rows are read as ChargeRule.
 */
public class ChargeRuleDao extends EntityTableDao<ChargeRule> {

    private static ChargeRuleDao instance;

    private ChargeRuleDao() {
        super("chargerule", ChargeRule.class, SyncChargeRule.class);
    }

    public static synchronized ChargeRuleDao getInstance() {
        if (instance == null) {
            instance = new ChargeRuleDao();
        }
        return instance;
    }

    /** Reads every row of the cursor (a query over chargerule) and closes it. */
    public ArrayList<ChargeRule> cursorToList(android.database.Cursor cursor) {
        return readAll(cursor);
    }

    public ArrayList<ChargeRule> fromCursor(android.database.Cursor cursor) {
        return readAll(cursor);
    }
}
