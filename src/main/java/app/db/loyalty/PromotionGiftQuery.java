/*
 * Loads enabled gift promotion rules joined with their gift settings and maps each row to a
 * LevelPriceDiscount. The basket and gift product lists and selections are kept as raw text, the
 * option quantities become decimals, and limitTimes becomes the priority. Rule-wide columns fill
 * the product info, coupon and payment parts as in the other rule queries. Optional filters keep
 * rules active at a moment or tied to one coupon, and the cursor is closed even when mapping
 * throws.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.LevelPriceDiscount;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PromotionGiftQuery extends CursorDao {
    public List<LevelPriceDiscount> findGifts(Integer enterprise, Date when, Long couponId) {

        // The list is created before the query, so an empty list is returned when the cursor is
        // null or has no rows.
        List<LevelPriceDiscount> items = new ArrayList<>();

        String sql = "select pg.promotionRuleUid,pg.giftProductsAndCount,pg.basketProductsAndCount,pg.basketProductOptionQuantity,pg.giftProductOptionQuantity,pg.basketSelectionAndCount,pg.giftSelectionAndCount,pg.limitTimes "
                + ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.enjoyCustomerDiscount,pr.useType,pr.name,pr.paymethods,pr.modes "
                + "from promotionrule pr inner join promotiongift pg on pg.promotionRuleUid = pr.uid ";
        // The conditions are the same as in the other rule queries, only in a different order.
        sql += "where pr.enable = 1 and pr.type like 'promotiongift' ";

        List<String> params = new ArrayList<>();

        // One formatted moment fills both placeholders: the start must be at or before it and the
        // end at or after it.
        if (when != null) {
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
            String s = f.format(when);
            params.add(s);
            params.add(s);
        }

        if (couponId != null) {
            sql += "and pr.promotionCouponUid = ? ";
            params.add(couponId.toString());
        }

        Cursor cursor = this.getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));

        if (cursor != null) {
            // A NumberFormatException from BigDecimal, or the RuntimeException from readDate,
            // still closes the cursor before it propagates.
            try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    LevelPriceDiscount item = new LevelPriceDiscount();

                    if (!isColumnNull(cursor, "basketProductsAndCount")) {
                        // The product-and-count columns are stored unparsed; this method never
                        // splits them.
                        item.setLevelPriceText(readString(cursor, "basketProductsAndCount"));
                    }

                    if (!isColumnNull(cursor, "giftProductsAndCount")) {
                        item.setUnitPriceText(readString(cursor, "giftProductsAndCount"));
                    }

                    if (!isColumnNull(cursor, "basketProductOptionQuantity")) {
                        // The option quantities are parsed from text, so non-numeric content
                        // throws NumberFormatException.
                        item.setRate(new BigDecimal(readString(cursor, "basketProductOptionQuantity")));
                    }

                    if (!isColumnNull(cursor, "giftProductOptionQuantity")) {
                        item.setDiscountValue(new BigDecimal(readString(cursor, "giftProductOptionQuantity")));
                    }

                    if (!isColumnNull(cursor, "limitTimes")) {
                        // The limit on how many times the rule applies is stored as the item's
                        // priority.
                        item.setPriority(readInt(cursor, "limitTimes"));
                    }

                    if (!isColumnNull(cursor, "basketSelectionAndCount")) {
                        item.setRangeText(readString(cursor, "basketSelectionAndCount"));
                    }

                    if (!isColumnNull(cursor, "giftSelectionAndCount")) {
                        item.setGiftText(readString(cursor, "giftSelectionAndCount"));
                    }

                    if (!isColumnNull(cursor, "promotionRuleUid"))
                        item.getProductInfo().setProductId(readLong(cursor, "promotionRuleUid"));

                    if (!isColumnNull(cursor, "useType"))
                        item.getProductInfo().setType(readInt(cursor, "useType"));

                    if (!isColumnNull(cursor, "forCustomer"))
                        item.getProductInfo().setStatus(readInt(cursor, "forCustomer"));

                    if (!isColumnNull(cursor, "cronExpression"))
                        item.getProductInfo().setNote(readString(cursor, "cronExpression"));

                    // The column is selected as "startdatetime" and found regardless of case;
                    // readDate applies the date-only parser.
                    if (!isColumnNull(cursor, "startDateTime"))
                        item.getProductInfo().setCreatedDate(readDate(cursor, "startDateTime"));

                    if (!isColumnNull(cursor, "endDateTime"))
                        item.getProductInfo().setUpdatedDate(readDate(cursor, "endDateTime"));

                    if (!isColumnNull(cursor, "excludeDateTime"))
                        item.getProductInfo().setUnit(readString(cursor, "excludeDateTime"));

                    if (!isColumnNull(cursor, "name"))
                        item.getProductInfo().setCode(readString(cursor, "name"));

                    // The flag is true only when the stored value is exactly 1.
                    if (!isColumnNull(cursor, "enjoyCustomerDiscount"))
                        item.getProductInfo().setEnabled(readInt(cursor, "enjoyCustomerDiscount") == 1);

                    if (!isColumnNull(cursor, "paymethods"))
                        item.getProductInfo().setCategory(readString(cursor, "paymethods"));

                    // "a,b" gives [a, b], and trailing empty parts are dropped. The list that
                    // comes back is fixed-size.
                    if (!isColumnNull(cursor, "modes"))
                        item.getProductInfo().setTags(Arrays.asList(readString(cursor, "modes").split(",")));

                    if (!isColumnNull(cursor, "promotionCouponUid"))
                        item.getCoupon().setSequenceNo(readLong(cursor, "promotionCouponUid"));

                    if (!isColumnNull(cursor, "shoppingCardRuleUid"))
                        item.getPayment().setGroupId(readLong(cursor, "shoppingCardRuleUid"));

                    items.add(item);

                    cursor.moveToNext();
                }
            }
            } finally {
                cursor.close();
            }
        }
        // Items keep the database's row order, since the query has no ORDER BY.
        return items;
    }
}
