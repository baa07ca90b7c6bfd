/*
 * Loads enabled product-redemption promotion rules, one RedemptionDiscount per joined
 * promotionproductredemption row, with the highest required total first. The date and coupon
 * filters are added as bound parameters, in the same way as the other promotion loaders. The
 * redemptionProductsAndCount text is stored unparsed through setBasketText.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.RedemptionDiscount;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProductRedemptionLoader extends CursorDao {

    public List<RedemptionDiscount> loadProductRedemptions(Integer resource, Date when, Long uid) {
        List<RedemptionDiscount> rules = new ArrayList<>();
        String sql =
                "select ppr.requireTotalAmount,ppr.redemptionProductsAndCount,ppr.redemptionPrice,ppr.promotionRuleUid " +
                        ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes " +
                "from promotionrule pr inner join promotionproductredemption ppr on ppr.promotionRuleUid = pr.uid " +
                "where pr.type like 'promotionproductredemption' and pr.enable = 1 ";
        // Parameters are added in the same order as their placeholders: the date twice, then the
        // coupon uid.
        List<String> params = new ArrayList<>();
        if (when != null) {
            // The timestamp is formatted once and bound to both the start bound and the end bound.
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

        // For example, thresholds of 100, 50 and 200 come back in the order 200, 100, 50.
        sql += "order by ppr.requireTotalAmount desc ";
        Cursor cursor = getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Rows are not grouped. A promotion rule with several redemption rows yields
                    // several objects that share the same productId.
                    RedemptionDiscount rule = new RedemptionDiscount();
                    // redemptionPrice goes to redeemAmount and requireTotalAmount to deductAmount.
                    // Both are parsed from text into BigDecimal.
                    if (!isColumnNull(cursor, "redemptionPrice")) rule.setRedeemAmount(new BigDecimal(readString(cursor, "redemptionPrice")));
                    if (!isColumnNull(cursor, "redemptionProductsAndCount")) rule.setBasketText(readString(cursor, "redemptionProductsAndCount"));
                    if (!isColumnNull(cursor, "requireTotalAmount")) rule.setDeductAmount(new BigDecimal(readString(cursor, "requireTotalAmount")));
                    if (!isColumnNull(cursor, "promotionRuleUid")) rule.getProductInfo().setProductId(readLong(cursor, "promotionRuleUid"));
                    if (!isColumnNull(cursor, "useType")) rule.getProductInfo().setType(readInt(cursor, "useType"));
                    if (!isColumnNull(cursor, "forCustomer")) rule.getProductInfo().setStatus(readInt(cursor, "forCustomer"));
                    if (!isColumnNull(cursor, "cronExpression")) rule.getProductInfo().setNote(readString(cursor, "cronExpression"));
                    if (!isColumnNull(cursor, "startDateTime")) rule.getProductInfo().setCreatedDate(readDate(cursor, "startDateTime"));
                    if (!isColumnNull(cursor, "endDateTime")) rule.getProductInfo().setUpdatedDate(readDate(cursor, "endDateTime"));
                    if (!isColumnNull(cursor, "excludeDateTime")) rule.getProductInfo().setUnit(readString(cursor, "excludeDateTime"));
                    if (!isColumnNull(cursor, "name")) rule.getProductInfo().setCode(readString(cursor, "name"));
                    // enjoyCustomerDiscount is not selected by this query, so setEnabled is not
                    // called for these rules.
                    if (!isColumnNull(cursor, "paymethods")) rule.getProductInfo().setCategory(readString(cursor, "paymethods"));
                    // Splitting on commas gives a fixed-size list; an empty string yields one
                    // empty entry.
                    if (!isColumnNull(cursor, "modes")) rule.getProductInfo().setTags(Arrays.asList(readString(cursor, "modes").split(",")));
                    if (!isColumnNull(cursor, "promotionCouponUid")) rule.getCoupon().setSequenceNo(readLong(cursor, "promotionCouponUid"));
                    if (!isColumnNull(cursor, "shoppingCardRuleUid")) rule.getPayment().setGroupId(readLong(cursor, "shoppingCardRuleUid"));
                    rules.add(rule);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return rules;
    }
}
