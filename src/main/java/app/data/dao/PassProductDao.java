package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Pass products (次卡) as the cashier screens hold them: each row of the passproduct table (filled
 * by the data sync, see PassProductRuleDao) read as a PromotionRule, named after its product.
 * The mapping, as CustomerHelper.buildPassProducts and UsePassProductActivity read it back:
 * discountId and uid = the pass uid, name = the product's name, baseAmount = price,
 * quantityLimit = times, description, maxTimes = usageLimitType (0 means no usage limit),
 * minTimes = times, mode = timeLimitType, days = durationInDays, startDate/endDate = the limit
 * window, groupId = promotionRuleUid, memo and modifiedTime = the product uid (the pass screens and
 * CustomerPassProductHelper read the product to sell from modifiedTime).
 *
 * A customer's pass is a PromotionRule cloned from one of these, carrying the customer pass uid
 * in expireTime and its remaining uses in quantityLimit; update and deleteByUid write those back
 * to the customer's stored pass (customerPassProduct table), and save stores a customer pass
 * fetched from the server.
 */
public class PassProductDao extends BaseDao {

    private static final String SELECT = "SELECT p.*, pr.name AS productName FROM passproduct p"
            + " LEFT JOIN product pr ON pr.uid = p.productUid";

    private static PassProductDao instance;

    private PassProductDao() {
        this.tableName = "passproduct";
    }

    public static synchronized PassProductDao getInstance() {
        if (instance == null) {
            instance = new PassProductDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        database = DatabaseHelper.getDatabase();
        return database;
    }

    /** The table is the sync's, created by PassProductRuleDao. */
    @Override
    public boolean createTable() {
        return PassProductRuleDao.getInstance().createTable();
    }

    /** Enabled and disabled passes, in uid order. */
    public List<PromotionRule> queryAll() {
        return query(null, null);
    }

    /**
     * @param selection over the passproduct columns (unqualified names such as "uid=? And
     *                  enable=1" refer to the pass row)
     */
    public List<PromotionRule> query(String selection, String[] selectionArgs) {
        String sql = SELECT;
        if (selection != null && !selection.trim().isEmpty()) {
            sql += " WHERE " + qualify(selection);
        }
        sql += " ORDER BY p.uid";
        List<PromotionRule> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, selectionArgs);
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<PromotionRule> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /**
     * The same passproduct rows read as CustomerPassProduct (the engine's and the receipts' form
     * of a pass): uid, description, price, times, usageLimitType, timeLimitType, durationInDays,
     * the limit window, productUid and promotionRuleUid. Available times stay 0: they belong to a
     * customer's pass, not to the pass product.
     */
    public List<CustomerPassProduct> queryPassProducts(String selection, String[] selectionArgs) {
        String sql = SELECT;
        if (selection != null && !selection.trim().isEmpty()) {
            sql += " WHERE " + qualify(selection);
        }
        sql += " ORDER BY p.uid";
        List<CustomerPassProduct> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, selectionArgs);
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                CustomerPassProduct pass = new CustomerPassProduct();
                pass.setUid(getLong(c, "uid"));
                pass.setDescription(getString(c, "description"));
                String price = getString(c, "price");
                pass.setPrice(price == null ? BigDecimal.ZERO : new BigDecimal(price));
                pass.setEnable((int) getLong(c, "enable"));
                pass.setTimes((int) getLong(c, "times"));
                pass.setUsageLimitType((int) getLong(c, "usageLimitType"));
                pass.setTimeLimitType((int) getLong(c, "timeLimitType"));
                pass.setDurationInDays((int) getLong(c, "durationInDays"));
                pass.setLimitBeginDateTime(toTimestamp(getString(c, "limitBeginDateTime")));
                pass.setLimitEndDateTime(toTimestamp(getString(c, "limitEndDateTime")));
                pass.setProductUid(getLong(c, "productUid"));
                pass.setPromotionRuleUid(getLong(c, "promotionRuleUid"));
                list.add(pass);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Stores a customer pass as the server returned it (replacing the row of the same uid). */
    public long save(SyncCustomerPassProduct customerPassProduct) {
        return CustomerPassProductDao.getInstance().insert(customerPassProduct);
    }

    /**
     * Writes a customer pass's remaining uses (quantityLimit) to the stored customer pass whose
     * uid the rule carries in expireTime. Returns the number of rows changed.
     */
    public int update(PromotionRule customerPass) {
        ContentValues values = new ContentValues();
        values.put("availableTimes", customerPass.getQuantityLimit());
        return db().update("customerPassProduct", values, "uid=?",
                new String[]{String.valueOf(customerPass.getExpireTime())});
    }

    /** Deletes the stored customer pass with this uid. */
    public int deleteByUid(long customerPassProductUid) {
        return db().delete("customerPassProduct", "uid=?",
                new String[]{String.valueOf(customerPassProductUid)});
    }

    /** Prefixes the pass table's alias to the bare column names of a selection. */
    private static String qualify(String selection) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        int n = selection.length();
        boolean prevDot = false;
        while (i < n) {
            char ch = selection.charAt(i);
            if (ch == '\'') {
                int end = selection.indexOf('\'', i + 1);
                end = end < 0 ? n - 1 : end;
                out.append(selection, i, end + 1);
                i = end + 1;
                prevDot = false;
            } else if (Character.isLetter(ch) || ch == '_') {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(selection.charAt(j)) || selection.charAt(j) == '_')) {
                    j++;
                }
                String word = selection.substring(i, j);
                boolean keyword = isKeyword(word);
                boolean qualified = j < n && selection.charAt(j) == '.';
                if (!keyword && !prevDot && !qualified) {
                    out.append("p.");
                }
                out.append(word);
                i = j;
                prevDot = false;
            } else {
                out.append(ch);
                prevDot = ch == '.';
                i++;
            }
        }
        return out.toString();
    }

    private static boolean isKeyword(String word) {
        switch (word.toUpperCase(java.util.Locale.US)) {
            case "AND": case "OR": case "NOT": case "IN": case "IS": case "NULL": case "LIKE":
            case "BETWEEN": case "EXISTS": case "SELECT": case "FROM": case "WHERE": case "ESCAPE":
                return true;
            default:
                return false;
        }
    }

    private static PromotionRule read(Cursor c) {
        PromotionRule rule = new PromotionRule();
        long uid = getLong(c, "uid");
        rule.setDiscountId(uid);
        rule.setUid(String.valueOf(uid));
        String productName = getString(c, "productName");
        rule.setName(productName != null ? productName : getString(c, "description"));
        rule.setDescription(getString(c, "description"));
        String price = getString(c, "price");
        rule.setBaseAmount(price == null ? BigDecimal.ZERO : new BigDecimal(price));
        int times = (int) getLong(c, "times");
        rule.setQuantityLimit(times);
        rule.setMinTimes(times);
        rule.setMaxTimes((int) getLong(c, "usageLimitType"));
        rule.setMode((int) getLong(c, "timeLimitType"));
        rule.setDays((int) getLong(c, "durationInDays"));
        rule.setStartDate(toTimestamp(getString(c, "limitBeginDateTime")));
        rule.setEndDate(toTimestamp(getString(c, "limitEndDateTime")));
        rule.setGroupId(getLong(c, "promotionRuleUid"));
        rule.setMemo(String.valueOf(getLong(c, "productUid")));
        rule.setModifiedTime(getLong(c, "productUid"));
        return rule;
    }

    private static Timestamp toTimestamp(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            String t = text.trim();
            return Timestamp.valueOf(t.length() == 10 ? t + " 00:00:00" : t);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0L : c.getLong(i);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }
}
