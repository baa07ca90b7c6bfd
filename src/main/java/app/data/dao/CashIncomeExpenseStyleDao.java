package app.data.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;

/**
 * DAO of the cashIncomeExpenseStyle table: the cash income / expense items (content) that the
 * cash income-expense screen offers; enable is 1 for an item that may be chosen.
 */
public class CashIncomeExpenseStyleDao extends ColumnsTableDao {

    private static CashIncomeExpenseStyleDao instance;

    private CashIncomeExpenseStyleDao() {
        super("cashIncomeExpenseStyle", "`content` TEXT, `enable` INTEGER");
    }

    public static synchronized CashIncomeExpenseStyleDao getInstance() {
        if (instance == null) {
            instance = new CashIncomeExpenseStyleDao();
        }
        return instance;
    }

    /** The items matching the selection (e.g. "enable=?", {"1"}), in table order. */
    public List<SdkSyncIncomeExpenseStyle> query(String selection, String[] selectionArgs) {
        List<SdkSyncIncomeExpenseStyle> styles = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryCursor(selection, selectionArgs, "id");
            int uidIndex = cursor.getColumnIndex("uid");
            int contentIndex = cursor.getColumnIndex("content");
            while (cursor.moveToNext()) {
                SdkSyncIncomeExpenseStyle style = new SdkSyncIncomeExpenseStyle();
                style.setUid(cursor.getLong(uidIndex));
                style.setContent(cursor.getString(contentIndex));
                styles.add(style);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return styles;
    }
}
