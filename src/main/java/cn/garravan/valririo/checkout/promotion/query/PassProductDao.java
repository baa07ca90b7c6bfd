/*
 * Loads a customer's usable passes from the local SQLite store, each with its usable item rows,
 * and can narrow the result. getPasses first runs queryPasses for the pass rows. attachItems then
 * hangs item rows onto those passes by customerPassProductUid. Only after that is the filter
 * applied, so a filter always sees passes with their items. The filter field is the only shared
 * state; it is set through setFilter and may stay null, in which case the list comes back
 * unfiltered.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.garravan.valririo.checkout.discount.request.PassProductItem;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassProductDao extends PromotionQueryBase {
    /**
     * Optional step applied last; null means getPasses returns every pass the query found.
     */
    private PassItemFilter filter;

    /**
     * The result keeps the query's oldest-first order unless the filter changes it. An empty list
     * still passes through attachItems, which returns at once, and then through the filter.
     */
    public List<CustomerPassProduct> getPasses(long customerUid) {
        List<CustomerPassProduct> passes = queryPasses(customerUid);
        attachItems(passes);
        if (filter != null) {
            return filter.filter(passes);
        }
        return passes;
    }

    /**
     * Mutates the given passes in place by adding to each pass's item list; nothing is returned.
     */
    private void attachItems(List<CustomerPassProduct> passes) {
        if (passes.isEmpty()) {
            return;
        }
        // Indexing by customerPassProductUid lets each item row find its parent in one lookup. If
        // two passes share a uid, the later one replaces the earlier and receives all of that
        // uid's items.
        Map<Long, CustomerPassProduct> passMap = new HashMap<>();
        for (CustomerPassProduct pass : passes) {
            passMap.put(pass.getCustomerPassProductUid(), pass);
        }

        // This query is not limited to one customer: it reads every item row with uses left, and
        // the loop below keeps only rows whose parent is in passMap.
        String buildSql = "SELECT c.* FROM customerpassproductitem c WHERE c.availableTimes > 0";
        String[] condArgs = null;
        Cursor cursor = getDatabase().rawQuery(buildSql, condArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PassProductItem item = new PassProductItem();
                    item.setUid(getLong(cursor, "uid"));
                    item.setCustomerPassProductUid(getLong(cursor, "customerPassProductUid"));
                    item.setProductUid(getLong(cursor, "productUid"));
                    // times takes the bought count, while available and remaining both start from
                    // the stored availableTimes, so the two are equal when an item is returned.
                    item.setTimes(getInt(cursor, "buyAvailableTimes"));
                    item.setAvailableTimes(getInt(cursor, "availableTimes"));
                    item.setRemainingTimes(getInt(cursor, "availableTimes"));
                    // Item rows of other customers' passes, or of passes excluded by queryPasses,
                    // find no entry here and are dropped.
                    CustomerPassProduct pass = passMap.get(item.getCustomerPassProductUid());
                    if (pass != null) {
                        pass.getItems().add(item);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    /**
     * Builds one CustomerPassProduct per joined row of a customer's pass record and its pass
     * definition. Only non-null columns are copied, so unset fields keep their defaults.
     */
    private List<CustomerPassProduct> queryPasses(long customerUid) {
        // c.uid is aliased to customerPassProductUid so it does not clash with p.uid, which
        // becomes the pass's own uid.
        String buildSql = "SELECT c.availableTimes,c.uid as customerPassProductUid,c.buyPrice,c.validStartTime,c.buyAvailableTimes ";
        buildSql += ",p.description,p.enable,p.price,p.productUid,p.times,p.uid,p.usageLimitType,p.promotionRuleUid,p.timeLimitType,p.limitBeginDateTime,p.limitEndDateTime,p.durationInDays ";
        buildSql += "FROM customerPassProduct c INNER JOIN passproduct p ON c.[passProductUid]=p.[uid] ";
        buildSql += "WHERE c.[customerUid] = ? AND c.availableTimes > 0 ";

        // Both checks compare stored text with SQLite's local 'YYYY-MM-DD HH:MM:SS' string, so the
        // stored values must use that same layout to order correctly. A null expiry or start means
        // no limit on that side.
        buildSql += "AND (c.expireDate is null OR c.expireDate > datetime('now', 'localtime')) AND (c.validStartTime is null OR c.validStartTime <= datetime('now', 'localtime')) ";

        // Oldest purchase first, which is the order getPasses hands back when no filter reorders
        // it.
        buildSql += "order by c.buyDate asc ";
        List<String> condValues = new ArrayList<String>();
        // rawQuery binds only strings, so the uid is passed as its decimal text.
        condValues.add(customerUid + "");
        String[] condArgs = condValues.toArray(new String[condValues.size()]);
        Cursor cursor = getDatabase().rawQuery(buildSql, condArgs);
        List<CustomerPassProduct> products = new ArrayList<CustomerPassProduct>();
        if (cursor != null) {
            // The finally closes the cursor even when a parse below throws, for example on a
            // malformed price or date string.
            try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CustomerPassProduct pass = new CustomerPassProduct();
                    if (!isNull(cursor, "availableTimes")) {
                        pass.setAvailableTimes(getInt(cursor, "availableTimes"));
                        pass.setRemainingTimes(getInt(cursor, "availableTimes"));
                    }
                    if (!isNull(cursor, "description")) {
                        pass.setDescription(getString(cursor, "description"));
                    }
                    if (!isNull(cursor, "enable")) {
                        pass.setEnable(getInt(cursor, "enable"));
                    }
                    if (!isNull(cursor, "price")) {
                        // Money is read as text and parsed to BigDecimal so the decimal value
                        // stays exact; a non-numeric string throws NumberFormatException.
                        pass.setPrice(new BigDecimal(getString(cursor, "price")));
                    }
                    if (!isNull(cursor, "productUid")) {
                        pass.setProductUid(getLong(cursor, "productUid"));
                    }
                    // The count recorded at purchase takes priority; the pass definition's current
                    // times is used only when the purchase row has none.
                    if (!isNull(cursor, "buyAvailableTimes")) {
                        pass.setTimes(getInt(cursor, "buyAvailableTimes"));
                    } else if (!isNull(cursor, "times")) {
                        pass.setTimes(getInt(cursor, "times"));
                    }
                    if (!isNull(cursor, "uid")) {
                        pass.setUid(getLong(cursor, "uid"));
                    }
                    if (!isNull(cursor, "customerPassProductUid")) {
                        pass.setCustomerPassProductUid(getLong(cursor, "customerPassProductUid"));
                    }
                    if (!isNull(cursor, "usageLimitType")) {
                        pass.setUsageLimitType(getInt(cursor, "usageLimitType"));
                    }
                    if (!isNull(cursor, "promotionRuleUid")) {
                        pass.setPromotionRuleUid(getLong(cursor, "promotionRuleUid"));
                    }
                    if (!isNull(cursor, "buyPrice")) {
                        pass.setActualPrice(new BigDecimal(getString(cursor, "buyPrice")));
                    }
                    if (!isNull(cursor, "timeLimitType")) {
                        pass.setTimeLimitType(getInt(cursor, "timeLimitType"));
                    }
                    if (!isNull(cursor, "limitBeginDateTime")) {
                        // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] layout and
                        // throws IllegalArgumentException otherwise, which leaves this method
                        // after the cursor is closed.
                        pass.setLimitBeginDateTime(Timestamp.valueOf(getString(cursor, "limitBeginDateTime")));
                    }
                    if (!isNull(cursor, "limitEndDateTime")) {
                        pass.setLimitEndDateTime(Timestamp.valueOf(getString(cursor, "limitEndDateTime")));
                    }
                    if (!isNull(cursor, "durationInDays")) {
                        pass.setDurationInDays(getInt(cursor, "durationInDays"));
                    }
                    if (!isNull(cursor, "validStartTime")) {
                        pass.setValidStartTime(getString(cursor, "validStartTime"));
                    }
                    products.add(pass);
                    cursor.moveToNext();
                }
            }
            } finally {
                cursor.close();
            }
        }
        return products;
    }

    /**
     * Replaces any earlier filter; passing null turns filtering off.
     */
    public void setFilter(PassItemFilter filter) {
        this.filter = filter;
    }
}
