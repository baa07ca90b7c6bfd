/*
 * Loads enabled gradient-discount promotions from the local database into GradientDiscountRule
 * objects, then fills in each rule's tiers. queryGradientDiscounts joins promotionrule with
 * PromotionGradientDiscount and can narrow the rows to a current-time window and a coupon uid.
 * Each joined row becomes one rule, with the shared promotion columns copied into its nested
 * PromotionRule, coupon and shopping-card objects. The finished list goes to attachGradientItems,
 * which runs one second query for the tier rows of all loaded rules and appends each tier to the
 * rule whose uid it names. The database handle and column readers come from PromotionQueryBase.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.GradientDiscountItem;
import cn.garravan.valririo.checkout.discount.request.GradientDiscountRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 分级折扣规则加载器。
 */
public class GradientDiscountLoader extends PromotionQueryBase {

    /**
     * Returns one rule per joined row, in whatever order the database yields, because no ordering
     * is requested. The rules carry their tier lists only after attachGradientItems runs at the
     * end.
     */
    public List<GradientDiscountRule> queryGradientDiscounts(Integer onlineCheckNum, Date now, Long userId) {
        List<GradientDiscountRule> rules = new ArrayList<>();
        // pgd.* supplies the gradient row's own columns, such as uid, discountType and
        // promotionRuleUid. The pr columns are listed by name and pr.uid is not among them, so the
        // later read of uid gets the gradient row's uid.
        String sql = "select pgd.* "
            + ",pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount,pr.maxDiscountableQuantity,pr.promotionCouponUid,pr.discountHighPriceProductFirst,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes,pr.type "
            + "from promotionrule pr inner join PromotionGradientDiscount pgd on pgd.promotionRuleUid = pr.uid ";
        // Only enabled rows of this single promotion type are loaded; the backquotes quote the
        // column name enable.
        sql += "where pr.type in ('PromotionGradientDiscount') and pr.`enable` = 1 ";

        // Bind values are appended in the same order their placeholders are added to sql, so the
        // date pair must stay ahead of the coupon uid.
        List<String> whereValues = new ArrayList<>();
        if (now != null) {
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            // Both placeholders get the same text, so a rule qualifies when it started at or
            // before now and ends at or after now. When now is null the window is skipped and
            // rules with any date range are loaded.
            String nowStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).format(now);
            whereValues.add(nowStr);
            whereValues.add(nowStr);
        }

        if (userId != null) {
            // Keeps only rules whose promotionCouponUid equals userId, which is bound as its
            // decimal text.
            sql += "and pr.promotionCouponUid = ? ";
            whereValues.add(userId.toString());
        }

        // With no filters the list is empty and becomes a zero-length array, which matches a query
        // with no placeholders.
        Cursor cursor = getDatabase().rawQuery(sql, whereValues.toArray(new String[whereValues.size()]));
        if (cursor != null) {
            // The count check keeps an empty result out of the moveToFirst and isAfterLast loop.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Rows are not grouped, so two gradient rows under one promotion produce two
                    // separate rules.
                    GradientDiscountRule gradientDiscountRule = new GradientDiscountRule();

                    // Each optional column is copied only when it is not null; otherwise the
                    // object keeps its default value.
                    if (!isNull(cursor, "discountType")) {
                        gradientDiscountRule.setDiscountType(getInt(cursor, "discountType"));
                    }

                    if (!isNull(cursor, "preferentialType")) {
                        gradientDiscountRule.setPreferentialType(getInt(cursor, "preferentialType"));
                    }

                    if (!isNull(cursor, "uid")) {
                        gradientDiscountRule.setUid(getLong(cursor, "uid"));
                    }

                    if (!isNull(cursor, "promotionProductSelectionRuleUid")) {
                        gradientDiscountRule.setPromotionProductSelectionRuleUid(getLong(cursor, "promotionProductSelectionRuleUid"));
                    }

                    if (!isNull(cursor, "limitSameProduct")) {
                        gradientDiscountRule.setLimitSameProduct(getInt(cursor, "limitSameProduct"));
                    }

                    if (!isNull(cursor, "promotionRuleUid")) {
                        // Promotion-level values are written straight into the objects returned by
                        // getPromotionRule, getPromotionCoupon and getShoppingCardRule, so those
                        // getters must return live instances.
                        gradientDiscountRule.getPromotionRule().setUid(getLong(cursor, "promotionRuleUid"));
                    }
                    if (!isNull(cursor, "useType")) {
                        gradientDiscountRule.getPromotionRule().setUseType(getInt(cursor, "useType"));
                    }
                    if (!isNull(cursor, "forCustomer")) {
                        gradientDiscountRule.getPromotionRule().setForCustomer(getInt(cursor, "forCustomer"));
                    }
                    if (!isNull(cursor, "cronExpression")) {
                        gradientDiscountRule.getPromotionRule().setCronExpression(getString(cursor, "cronExpression"));
                    }
                    if (!isNull(cursor, "startDateTime")) {
                        gradientDiscountRule.getPromotionRule().setStartDateTime(getDate(cursor, "startDateTime"));
                    }
                    if (!isNull(cursor, "endDateTime")) {
                        gradientDiscountRule.getPromotionRule().setEndDateTime(getDate(cursor, "endDateTime"));
                    }
                    if (!isNull(cursor, "excludeDateTime")) {
                        gradientDiscountRule.getPromotionRule().setExcludeDateTime(getString(cursor, "excludeDateTime"));
                    }
                    if (!isNull(cursor, "name")) {
                        gradientDiscountRule.getPromotionRule().setName(getString(cursor, "name"));
                    }
                    if (!isNull(cursor, "enjoyCustomerDiscount")) {
                        // The stored integer flag becomes true only when it is 1; a 0 or any other
                        // number reads as false.
                        gradientDiscountRule.getPromotionRule().setEnjoyCustomerDiscount(getInt(cursor, "EnjoyCustomerDiscount") == 1);
                    }
                    if (!isNull(cursor, "paymethods")) {
                        gradientDiscountRule.getPromotionRule().setPaymethods(getString(cursor, "paymethods"));
                    }
                    if (!isNull(cursor, "modes")) {
                        // The comma-separated text becomes a list, for example "1,3" gives ["1",
                        // "3"]. Arrays.asList returns a fixed-size list backed by the split array.
                        gradientDiscountRule.getPromotionRule().setModes(Arrays.asList(getString(cursor, "modes").split(",")));
                    }
                    if (!isNull(cursor, "type")) {
                        gradientDiscountRule.getPromotionRule().setType(getString(cursor, "type"));
                    }
                    if (!isNull(cursor, "promotionCouponUid")) {
                        gradientDiscountRule.getPromotionCoupon().setUid(getLong(cursor, "promotionCouponUid"));
                    }
                    if (!isNull(cursor, "shoppingCardRuleUid")) {
                        gradientDiscountRule.getShoppingCardRule().setUid(getLong(cursor, "shoppingCardRuleUid"));
                    }

                    rules.add(gradientDiscountRule);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed before the tier query opens a cursor of its own.
            cursor.close();
        }

        // Tiers are fetched in one query covering every rule rather than one query per rule.
        attachGradientItems(rules);
        return rules;
    }

    /**
     * Appends rows from promotionGradientDiscountItem to each rule's getGradientItems list. A row
     * is matched to a rule by comparing its promotionGradientDiscountUid with the rule's uid.
     */
    private void attachGradientItems(List<GradientDiscountRule> rules) {
        // With no rules there is nothing to match and no IN list to build, so the second query is
        // skipped.
        if (rules.size() == 0) {
            return;
        }

        List<Long> uidList = new ArrayList<>();
        Map<Long, GradientDiscountRule> gradientDiscountRuleMap = new HashMap<>();

        for (GradientDiscountRule gradientDiscountRule : rules) {
            uidList.add(gradientDiscountRule.getUid());
            // The map lets each tier row find its rule directly. If two rules shared a uid, the
            // later rule would hold the map entry and receive all of that uid's tiers.
            gradientDiscountRuleMap.put(gradientDiscountRule.getUid(), gradientDiscountRule);
        }

        // The result of toInClause is placed right after "in", so it must render the full
        // parenthesised uid list. The uids are written into the SQL text, which is why rawQuery
        // receives null for its arguments.
        String sql = "select * from promotionGradientDiscountItem where promotionGradientDiscountUid in " + toInClause(uidList);
        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GradientDiscountItem gradientDiscountItem = new GradientDiscountItem();

                    if (!isNull(cursor, "discount")) {
                        // Amounts are read as text and parsed into BigDecimal, so the stored
                        // decimal digits are kept exactly; text that is not a number throws
                        // NumberFormatException.
                        gradientDiscountItem.setDiscount(new BigDecimal(getString(cursor, "discount")));
                    }

                    if (!isNull(cursor, "deductAmount")) {
                        gradientDiscountItem.setDeductAmount(new BigDecimal(getString(cursor, "deductAmount")));
                    }

                    if (!isNull(cursor, "requireQuantity")) {
                        // The requireQuantity column is stored as the item's requireValue.
                        gradientDiscountItem.setRequireValue(new BigDecimal(getString(cursor, "requireQuantity")));
                    }

                    if (!isNull(cursor, "specialAmount")) {
                        gradientDiscountItem.setSpecialAmount(new BigDecimal(getString(cursor, "specialAmount")));
                    }

                    // The IN filter returns only tiers whose parent uid is a key of the map, so
                    // the lookup finds a rule. Tiers are appended in cursor order, and with no
                    // ordering requested, that order is whatever the database yields.
                    gradientDiscountRuleMap.get(getLong(cursor, "promotionGradientDiscountUid")).getGradientItems().add(gradientDiscountItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }
}
