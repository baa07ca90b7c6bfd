/*
 * Loads enabled product-redemption promotions from the local database as a list of RedemptionRule,
 * one per joined row. queryProductRedemptions joins promotionrule with promotionproductredemption
 * and can narrow the rows to a current-time window and a coupon uid. Rows are ordered by
 * requireTotalAmount, highest first, so higher thresholds come first in the list. Each row's
 * redemption columns go onto the rule, and its promotion-level columns onto the nested
 * PromotionRule, coupon and shopping-card objects.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.RedemptionRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 指定商品兑换活动加载器。
 */
public class ProductRedemptionLoader extends PromotionQueryBase {

    /**
     * Rows are not grouped, so a promotion with several redemption rows appears once per row. A
     * null cursor or an empty result gives an empty list.
     */
    public List<RedemptionRule> queryProductRedemptions(Integer onlineCheckNum, Date now, Long userId) {
        List<RedemptionRule> rules = new ArrayList<>();
        // enjoyCustomerDiscount, maxDiscountableQuantity and discountHighPriceProductFirst are not
        // selected here, and none of them is read below.
        String sql = "select ppr.requireTotalAmount,ppr.redemptionProductsAndCount,ppr.redemptionPrice,ppr.promotionRuleUid "
            + ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes,pr.type "
            + "from promotionrule pr inner join promotionproductredemption ppr on ppr.promotionRuleUid = pr.uid ";
        // Only enabled redemption promotions are kept.
        sql += "where pr.type in ('PromotionProductRedemption') and pr.enable = 1 ";

        // Bind values follow placeholder order, the date pair before the coupon uid, and the order
        // by is appended after both.
        List<String> whereValues = new ArrayList<>();
        if (now != null) {
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            // The same text fills both placeholders, so a rule must have started at or before now
            // and end at or after now. When now is null, the window is skipped.
            String nowStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).format(now);
            whereValues.add(nowStr);
            whereValues.add(nowStr);
        }

        if (userId != null) {
            // Keeps only rules whose promotionCouponUid equals userId, bound as decimal text.
            sql += "and pr.promotionCouponUid = ? ";
            whereValues.add(userId.toString());
        }

        // For example, thresholds of 200, 50 and 100 come back as 200, 100, 50, and the returned
        // list keeps that order.
        sql += "order by ppr.requireTotalAmount desc ";

        Cursor cursor = getDatabase().rawQuery(sql, whereValues.toArray(new String[whereValues.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    RedemptionRule redemptionRule = new RedemptionRule();

                    // Money columns are read as text and parsed into BigDecimal to keep exact
                    // digits; non-numeric text throws NumberFormatException.
                    if (!isNull(cursor, "redemptionPrice")) {
                        redemptionRule.setRedemptionPrice(new BigDecimal(getString(cursor, "redemptionPrice")));
                    }

                    if (!isNull(cursor, "redemptionProductsAndCount")) {
                        // The stored text is kept as it is; its format is not parsed here.
                        redemptionRule.setRedemptionProductsAndCount(getString(cursor, "redemptionProductsAndCount"));
                    }

                    if (!isNull(cursor, "requireTotalAmount")) {
                        redemptionRule.setRequireTotalAmount(new BigDecimal(getString(cursor, "requireTotalAmount")));
                    }


                    if (!isNull(cursor, "promotionRuleUid")) {
                        // Promotion-level values are written straight into the nested objects, so
                        // getPromotionRule, getPromotionCoupon and getShoppingCardRule must return
                        // live instances.
                        redemptionRule.getPromotionRule().setUid(getLong(cursor, "promotionRuleUid"));
                    }
                    if (!isNull(cursor, "useType")) {
                        redemptionRule.getPromotionRule().setUseType(getInt(cursor, "useType"));
                    }
                    if (!isNull(cursor, "forCustomer")) {
                        redemptionRule.getPromotionRule().setForCustomer(getInt(cursor, "forCustomer"));
                    }
                    if (!isNull(cursor, "cronExpression")) {
                        redemptionRule.getPromotionRule().setCronExpression(getString(cursor, "cronExpression"));
                    }
                    if (!isNull(cursor, "startDateTime")) {
                        redemptionRule.getPromotionRule().setStartDateTime(getDate(cursor, "startDateTime"));
                    }
                    if (!isNull(cursor, "endDateTime")) {
                        redemptionRule.getPromotionRule().setEndDateTime(getDate(cursor, "endDateTime"));
                    }
                    if (!isNull(cursor, "excludeDateTime")) {
                        redemptionRule.getPromotionRule().setExcludeDateTime(getString(cursor, "excludeDateTime"));
                    }
                    if (!isNull(cursor, "name")) {
                        redemptionRule.getPromotionRule().setName(getString(cursor, "name"));
                    }

                    if (!isNull(cursor, "paymethods")) {
                        redemptionRule.getPromotionRule().setPaymethods(getString(cursor, "paymethods"));
                    }
                    if (!isNull(cursor, "modes")) {
                        // The comma-separated text becomes a list, for example "1,3" gives ["1",
                        // "3"].
                        redemptionRule.getPromotionRule().setModes(Arrays.asList(getString(cursor, "modes").split(",")));
                    }
                    if (!isNull(cursor, "type")) {
                        redemptionRule.getPromotionRule().setType(getString(cursor, "type"));
                    }

                    if (!isNull(cursor, "promotionCouponUid")) {
                        redemptionRule.getPromotionCoupon().setUid(getLong(cursor, "promotionCouponUid"));
                    }
                    if (!isNull(cursor, "shoppingCardRuleUid")) {
                        redemptionRule.getShoppingCardRule().setUid(getLong(cursor, "shoppingCardRuleUid"));
                    }

                    // Rules are added in cursor order, which keeps the thresholds in descending
                    // order.
                    rules.add(redemptionRule);

                    cursor.moveToNext();
                }
            }
            // The cursor is closed after every row has been read.
            cursor.close();
        }
        return rules;
    }
}
