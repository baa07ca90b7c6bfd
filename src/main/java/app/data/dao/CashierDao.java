package app.data.dao;

import cn.valririo.www.vo.SdkCashier;
import java.util.ArrayList;

/**
 * DAO of the cashier table; rows are read as SdkCashier. The cashier's rights (sdkCashierAuths, a
 * list the data sync brings as JSON) are kept as JSON text and read back with the row.
 */
public class CashierDao extends EntityTableDao<SdkCashier> {

    private static CashierDao instance;

    private CashierDao() {
        super("cashier", SdkCashier.class, true);
    }

    public static synchronized CashierDao getInstance() {
        if (instance == null) {
            instance = new CashierDao();
        }
        return instance;
    }

    public ArrayList<SdkCashier> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public ArrayList<SdkCashier> queryByCondition(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public ArrayList<SdkCashier> queryByWhere(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public ArrayList<SdkCashier> queryCashiers(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /**
     * Enabled cashiers whose name or job number contains the keyword. The keyword comes escaped for
     * LIKE ... ESCAPE '/' (StringUtil.sqliteEscape); it is bound as a parameter, so the doubled
     * quotes of that escaping are undone first.
     */
    public ArrayList<SdkCashier> queryCashiers(String keyword) {
        String kw = keyword == null ? "" : keyword.replace("''", "'");
        String pattern = "%" + kw + "%";
        return query("enable=1 AND (name LIKE ? ESCAPE '/' OR jobNumber LIKE ? ESCAPE '/')", new String[]{pattern, pattern}, "id");
    }
}
