/*
 * Loads enabled gradient-discount promotion rules, joined with their promotion rule columns, into
 * QuantityDiscount objects, and then loads their tier items with a second query.
 * loadGradientDiscounts builds the rule list from the first query, closes that cursor, and only
 * then calls attachGradientItems. attachGradientItems keys each rule by the value stored through
 * setAmountCents, which is the gradient-discount row uid, and appends each item row to the
 * sub-items of the matching rule. An optional date filter and an optional coupon filter are added
 * to the first query as bound parameters.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.AmountBreakdown2;
import app.checkout.promotion.QuantityDiscount;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GradientDiscountLoader extends CursorDao {

    /**
     * The method depends on loadGradientDiscounts having put each rule's gradient-discount uid
     * into amountCents. An empty list returns at once, so no query with an empty "in" list is ever
     * built.
     */
    private void attachGradientItems(List<QuantityDiscount> rules) {
        if (rules.size() == 0) {
            return;
        }
        List<Long> ids = new ArrayList<>();

        // If two rules share a uid, the map keeps the last one, and all items for that uid go to
        // that rule only.
        Map<Long, QuantityDiscount> ruleMap = new HashMap<>();
        for (QuantityDiscount rule : rules) {
            ids.add(rule.getAmountCents());
            ruleMap.put(rule.getAmountCents(), rule);
        }

        // Unlike the date and coupon filters, the uids are joined into the SQL text through
        // toInClause and are not bound as arguments.
        String sql = "select * from promotionGradientDiscountItem where promotionGradientDiscountUid in " + toInClause(ids);
        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AmountBreakdown2 item = new AmountBreakdown2();
                    // Each numeric column is read as text and parsed into a BigDecimal, so the
                    // stored decimal is parsed exactly. Text that is not a number throws
                    // NumberFormatException. Mapping as written: discount goes to discountAmount,
                    // deductAmount to finalAmount, requireQuantity to originalAmount, and
                    // specialAmount to taxAmount.
                    if (!isColumnNull(cursor, "discount")) item.setDiscountAmount(new BigDecimal(readString(cursor, "discount")));
                    if (!isColumnNull(cursor, "deductAmount")) item.setFinalAmount(new BigDecimal(readString(cursor, "deductAmount")));
                    if (!isColumnNull(cursor, "requireQuantity")) item.setOriginalAmount(new BigDecimal(readString(cursor, "requireQuantity")));
                    if (!isColumnNull(cursor, "specialAmount")) item.setTaxAmount(new BigDecimal(readString(cursor, "specialAmount")));
                    // The query keeps only rows whose uid is among the keys of ruleMap, so each
                    // item row finds a rule to attach to.
                    ruleMap.get(readLong(cursor, "promotionGradientDiscountUid")).getSubItems().add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    /**
     * If when is non-null, only rules whose start is at or before when and whose end is at or
     * after when are returned. If uid is non-null, only rules with that promotionCouponUid are
     * returned. Passing null for either argument drops that filter.
     */
    public List<QuantityDiscount> loadGradientDiscounts(Integer resource, Date when, Long uid) {
        List<QuantityDiscount> rules = new ArrayList<>();
        String sql =
                "select pgd.* " +
                    ",pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount,pr.maxDiscountableQuantity,pr.promotionCouponUid,pr.discountHighPriceProductFirst,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes " +
                "from promotionrule pr inner join PromotionGradientDiscount pgd on pgd.promotionRuleUid = pr.uid " +
                "where pr.type like 'PromotionGradientDiscount' and pr.`enable` = 1 ";
        List<String> params = new ArrayList<>();
        if (when != null) {
            // The same formatted timestamp fills both placeholders. It is bound as a string in
            // this pattern, so the comparison is made against the stored values in that form.
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
            String d = sdf.format(when);
            params.add(d);
            params.add(d);
        }
        if (uid != null) {
            sql += "and pr.promotionCouponUid = ? ";
            params.add(uid.toString());
        }

        // The order of the parameters matches the order of the placeholders: the two date values
        // first, then the coupon uid.
        Cursor cursor = getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    QuantityDiscount rule = new QuantityDiscount();
                    // Each setter runs only when its column is non-null, so a missing value leaves
                    // whatever default a new QuantityDiscount holds. The uid column goes into
                    // amountCents, and attachGradientItems later uses it as the lookup key.
                    if (!isColumnNull(cursor, "discountType")) rule.setQuantity(readInt(cursor, "discountType"));
                    if (!isColumnNull(cursor, "preferentialType")) rule.setLevel(readInt(cursor, "preferentialType"));
                    if (!isColumnNull(cursor, "uid")) rule.setAmountCents(readLong(cursor, "uid"));
                    if (!isColumnNull(cursor, "promotionProductSelectionRuleUid")) rule.setRuleId(readLong(cursor, "promotionProductSelectionRuleUid"));
                    if (!isColumnNull(cursor, "limitSameProduct")) rule.setStep(readInt(cursor, "limitSameProduct"));
                    if (!isColumnNull(cursor, "promotionRuleUid")) rule.getProductInfo().setProductId(readLong(cursor, "promotionRuleUid"));
                    if (!isColumnNull(cursor, "useType")) rule.getProductInfo().setType(readInt(cursor, "useType"));
                    if (!isColumnNull(cursor, "forCustomer")) rule.getProductInfo().setStatus(readInt(cursor, "forCustomer"));
                    if (!isColumnNull(cursor, "cronExpression")) rule.getProductInfo().setNote(readString(cursor, "cronExpression"));
                    if (!isColumnNull(cursor, "startDateTime")) rule.getProductInfo().setCreatedDate(readDate(cursor, "startDateTime"));
                    if (!isColumnNull(cursor, "endDateTime")) rule.getProductInfo().setUpdatedDate(readDate(cursor, "endDateTime"));
                    if (!isColumnNull(cursor, "excludeDateTime")) rule.getProductInfo().setUnit(readString(cursor, "excludeDateTime"));
                    if (!isColumnNull(cursor, "name")) rule.getProductInfo().setCode(readString(cursor, "name"));
                    // A stored value of 1 becomes true, and any other non-null value becomes
                    // false.
                    if (!isColumnNull(cursor, "enjoyCustomerDiscount")) rule.getProductInfo().setEnabled(readInt(cursor, "EnjoyCustomerDiscount") == 1);
                    if (!isColumnNull(cursor, "paymethods")) rule.getProductInfo().setCategory(readString(cursor, "paymethods"));
                    // Modes is split on commas into a fixed-size list. For example, "a,b" becomes
                    // [a, b], and an empty string becomes a single empty entry. Calling add or
                    // remove on the list throws.
                    if (!isColumnNull(cursor, "modes")) rule.getProductInfo().setTags(Arrays.asList(readString(cursor, "modes").split(",")));
                    if (!isColumnNull(cursor, "promotionCouponUid")) rule.getCoupon().setSequenceNo(readLong(cursor, "promotionCouponUid"));
                    if (!isColumnNull(cursor, "shoppingCardRuleUid")) rule.getPayment().setGroupId(readLong(cursor, "shoppingCardRuleUid"));
                    rules.add(rule);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // This call also runs when no rules were found; in that case attachGradientItems returns
        // at once.
        attachGradientItems(rules);

        return rules;
    }
}
