package app.data.dao;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRuleItem;
import cn.valririo.www.mo.CustomerPointExchangeRuleWithItem;

import java.math.BigDecimal;

/**
 * Reads the rows of the point mall's lists: "rule.*" of CustomerPointExchangeRule, optionally
 * followed by the joined CustomerPointExchangeRuleItem's uid, giftQuantity, amountToExchange and
 * pointToExchange. The rule and the item share column names, so the rule's are the first ones
 * and the item's the last.
 */
public class ExchangeRuleReader {

    private static ExchangeRuleReader instance;

    private ExchangeRuleReader() {
    }

    public static synchronized ExchangeRuleReader getInstance() {
        if (instance == null) {
            instance = new ExchangeRuleReader();
        }
        return instance;
    }

    /** The rule of the cursor's current row. */
    public SyncCustomerPointExchangeRule read(Cursor cursor) {
        // SQLiteCursor.getColumnIndex answers the last of equal names: the rule's are the first
        return CustomerPointExchangeRuleDao.getInstance().read(new android.database.CursorWrapper(cursor) {
            @Override
            public int getColumnIndex(String name) {
                return firstIndex(getWrappedCursor(), name);
            }
        });
    }

    /** The rule and its joined item (null when the row has no item) of the current row. */
    public CustomerPointExchangeRuleWithItem readRule(Cursor cursor) {
        CustomerPointExchangeRuleWithItem result = new CustomerPointExchangeRuleWithItem();
        SyncCustomerPointExchangeRule rule = read(cursor);
        result.setRule(rule);
        int firstUidIndex = firstIndex(cursor, "uid");
        int itemUidIndex = lastIndex(cursor, "uid");
        if (itemUidIndex > firstUidIndex && !cursor.isNull(itemUidIndex)) {
            SyncCustomerPointExchangeRuleItem item = new SyncCustomerPointExchangeRuleItem();
            item.setUid(cursor.getLong(itemUidIndex));
            item.setCustomerPointExchangeRuleUid(rule.getUid());
            item.setGiftQuantity(decimal(cursor, lastIndex(cursor, "giftQuantity")));
            item.setAmountToExchange(decimal(cursor, lastIndex(cursor, "amountToExchange")));
            item.setPointToExchange(decimal(cursor, lastIndex(cursor, "pointToExchange")));
            result.setItem(item);
        }
        return result;
    }

    private static int firstIndex(Cursor cursor, String name) {
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (name.equalsIgnoreCase(names[i])) {
                return i;
            }
        }
        return -1;
    }

    private static int lastIndex(Cursor cursor, String name) {
        String[] names = cursor.getColumnNames();
        for (int i = names.length - 1; i >= 0; i--) {
            if (name.equalsIgnoreCase(names[i])) {
                return i;
            }
        }
        return -1;
    }

    private static BigDecimal decimal(Cursor cursor, int index) {
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        return new BigDecimal(cursor.getString(index));
    }
}
