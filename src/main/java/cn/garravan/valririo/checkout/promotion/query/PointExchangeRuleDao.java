/*
 * Loads the enabled point exchange rules for one gift type, then fills each rule's item list with
 * its exchange tiers from a second query. The first query builds the rule objects. The second
 * finds each rule by uid through a map and appends one ExchangeTier2 per item row, so the two
 * steps must run in that order. Both queries bind their values as placeholder arguments, and
 * nullable amount and point columns stay unset when null.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.ExchangeTier2;
import cn.garravan.valririo.checkout.discount.request.PointExchangeRule2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointExchangeRuleDao extends PromotionQueryBase {

    public List<PointExchangeRule2> loadPointExchangeRules(Integer type, Integer giftType) {

        // Rules must be loaded first, because the item query is built from their uids and the
        // items are attached to these same objects.
        List<PointExchangeRule2> pointExchangeRules = queryExchangeRules(type, giftType);

        attachExchangeItems(pointExchangeRules);

        return pointExchangeRules;

    }

    private void attachExchangeItems(List<PointExchangeRule2> pointExchangeRules) {
        // With no rules there are no uids. Without this return, the trim of the last character
        // below would remove the opening parenthesis instead of a comma.
        if(pointExchangeRules.size() <= 0)
            return;
        // Keyed by uid so each item row finds its rule directly. If two rules shared a uid, the
        // later one would replace the earlier one and receive all the items.
        Map<Long, PointExchangeRule2> restMap = new HashMap<Long, PointExchangeRule2>();
        for(PointExchangeRule2 pointExchangeRule : pointExchangeRules)
            restMap.put(pointExchangeRule.getUid(), pointExchangeRule);
        String sql = "";
        sql += "select * from customerpointexchangeruleitem ";

        List<String> lstWhereArgs = new ArrayList<String>();
        sql += "where customerPointExchangeRuleUid in (";
        for(Long uid : restMap.keySet()){
            sql += "?,";
            lstWhereArgs.add(uid.toString());
        }
        // Drops the comma after the last placeholder. For uids 5 and 9 the clause becomes in (?,?)
        // with the arguments 5 and 9, in the map's key order.
        sql = sql.substring(0, sql.length() - 1);
        sql += ") ";

        Cursor cursor = getDatabase().rawQuery(sql, lstWhereArgs.toArray(new String[lstWhereArgs.size()]));
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PointExchangeRule2 pointExchangeRule = restMap.get(getLong(cursor, "customerPointExchangeRuleUid"));
                    // Skips item rows whose rule uid has no loaded rule.
                    if(pointExchangeRule != null) {
                        ExchangeTier2 exchangeTier = new ExchangeTier2();
                        exchangeTier.setUid(getLong(cursor, "uid"));
                        exchangeTier.setGiftQuantity(new BigDecimal(getString(cursor, "giftQuantity")));

                        if (!isNull(cursor, "amountToExchange"))
                            exchangeTier.setAmountToExchange(new BigDecimal(getString(cursor, "amountToExchange")));

                        if (!isNull(cursor, "pointToExchange"))
                            exchangeTier.setPointToExchange(new BigDecimal(getString(cursor, "pointToExchange")));

                        pointExchangeRule.getItems().add(exchangeTier);
                    }
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
    }

    private List<PointExchangeRule2> queryExchangeRules(Integer type, Integer giftType) {
        List<PointExchangeRule2> pointExchangeRules = new ArrayList<PointExchangeRule2>();

        String sql = "select * from customerpointexchangerule where enable = 1 and giftType = ?";

        List<String> lstWhereArgs = new ArrayList<String>();
        // giftType must not be null, because calling toString on a null Integer throws
        // NullPointerException. It is the only bound argument.
        lstWhereArgs.add(giftType.toString());

        Cursor cursor = getDatabase().rawQuery(sql, lstWhereArgs.toArray(new String[lstWhereArgs.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PointExchangeRule2 pointExchangeRule = new PointExchangeRule2();
                    pointExchangeRule.setUid(getLong(cursor, "uid"));
                    pointExchangeRule.setGiftUserId(getInt(cursor, "giftUserId"));
                    pointExchangeRule.setGiftUid(getLong(cursor, "giftUid"));
                    // Decimal columns go through the BigDecimal string constructor, so stored
                    // values keep their exact digits.
                    pointExchangeRule.setGiftQuantity(new BigDecimal(getString(cursor, "giftQuantity")));

                    if (!isNull(cursor, "amountToExchange"))
                        pointExchangeRule.setAmountToExchange(new BigDecimal(getString(cursor, "amountToExchange")));

                    if (!isNull(cursor, "pointToExchange"))
                        pointExchangeRule.setPointToExchange(new BigDecimal(getString(cursor, "pointToExchange")));

                    if (!isNull(cursor, "maxQuantity"))
                        pointExchangeRule.setMaxQuantity(getInt(cursor, "maxQuantity"));

                    if (!isNull(cursor, "exchangedQuantity"))
                        pointExchangeRule.setExchangedQuantity(getInt(cursor, "exchangedQuantity"));

                    if (!isNull(cursor, "exchangePersonLimit"))
                        pointExchangeRule.setExchangePersonLimit(getInt(cursor, "exchangePersonLimit"));

                    pointExchangeRules.add(pointExchangeRule);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return pointExchangeRules;
    }

}
