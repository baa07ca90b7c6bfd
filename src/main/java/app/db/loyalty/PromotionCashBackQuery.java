/*
 * Loads enabled cash-back promotion rules joined with their cash-back tiers and maps each row to
 * one TieredDiscount. The tier columns fill the item itself, and the rule-wide columns fill its
 * product info, coupon and payment parts. Optional filters keep only rules active at a given
 * moment, or only rules tied to one coupon. Rows come with the largest required amount first.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.TieredDiscount;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PromotionCashBackQuery extends CursorDao {
    public List<TieredDiscount> findCashBackRules(Integer enterprise, Date when, Long couponId) {
        String sql = "select pcb.promotionRuleUid, pcb.uid as promotionCashBackUid, pcb.requireAmount, pcb.backAmount, pcb.promotionProductSelectionRuleUid, pcb.stackableQuantity "
                + ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.enjoyCustomerDiscount,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes "
                + "from promotionrule pr inner join promotionCashBack pcb on pcb.promotionRuleUid = pr.uid ";
        // LIKE without wildcards matches the whole type text; in SQLite it also ignores ASCII
        // case.
        sql += "where pr.type like 'promotioncashback' and pr.`enable` = 1 ";

        List<String> params = new ArrayList<>();

        // One formatted moment binds both placeholders, so a rule matches when it starts at or
        // before that moment and ends at or after it. The comparison is on text, so it holds only
        // while stored values use this same layout.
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

        // Descending order puts the tier with the highest required amount first in the returned
        // list.
        sql += "order by pcb.requireAmount desc ";

        // Parameters are bound in the order their placeholders were appended: the two date values
        // first, then the coupon uid.
        Cursor cursor = this.getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        List<TieredDiscount> items = new ArrayList<>();

        // A null cursor, or one with no rows, leaves the list empty.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    TieredDiscount item = new TieredDiscount();

                    // The amounts are built from their text, so the stored decimal digits and
                    // scale are kept; text that is not a number throws NumberFormatException. In
                    // this mapping backAmount fills the threshold and requireAmount fills the max
                    // discount.
                    if (!isColumnNull(cursor, "backAmount")) {
                        item.setThreshold(new BigDecimal(readString(cursor, "backAmount")));
                    }

                    if (!isColumnNull(cursor, "requireAmount")) {
                        item.setMaxDiscount(new BigDecimal(readString(cursor, "requireAmount")));
                    }

                    if (!isColumnNull(cursor, "promotionCashBackUid")) {
                        item.setExtraLong(readLong(cursor, "promotionCashBackUid"));
                    }

                    if (!isColumnNull(cursor, "promotionProductSelectionRuleUid")) {
                        item.setRangeId(readLong(cursor, "promotionProductSelectionRuleUid"));
                    }

                    if (!isColumnNull(cursor, "stackableQuantity")) {
                        item.setApplyCount(readInt(cursor, "stackableQuantity"));
                    }

                    // The remaining columns come from promotionrule. They are copied into the same
                    // slots in the combo and gift queries.
                    if (!isColumnNull(cursor, "promotionRuleUid"))
                        item.getProductInfo().setProductId(readLong(cursor, "promotionRuleUid"));

                    if (!isColumnNull(cursor, "useType"))
                        item.getProductInfo().setType(readInt(cursor, "useType"));

                    if (!isColumnNull(cursor, "forCustomer"))
                        item.getProductInfo().setStatus(readInt(cursor, "forCustomer"));

                    if (!isColumnNull(cursor, "cronExpression"))
                        item.getProductInfo().setNote(readString(cursor, "cronExpression"));

                    // The query selects "startdatetime"; the case-insensitive lookup still finds
                    // it under "startDateTime". readDate uses the date-only parser.
                    if (!isColumnNull(cursor, "startDateTime"))
                        item.getProductInfo().setCreatedDate(readDate(cursor, "startDateTime"));

                    if (!isColumnNull(cursor, "endDateTime"))
                        item.getProductInfo().setUpdatedDate(readDate(cursor, "endDateTime"));

                    if (!isColumnNull(cursor, "excludeDateTime"))
                        item.getProductInfo().setUnit(readString(cursor, "excludeDateTime"));

                    if (!isColumnNull(cursor, "name"))
                        item.getProductInfo().setCode(readString(cursor, "name"));

                    // The read uses a different case from the null check, but it resolves to the
                    // same column. The flag is true only when the value is exactly 1.
                    if (!isColumnNull(cursor, "enjoyCustomerDiscount"))
                        item.getProductInfo().setEnabled(readInt(cursor, "EnjoyCustomerDiscount") == 1);

                    if (!isColumnNull(cursor, "paymethods"))
                        item.getProductInfo().setCategory(readString(cursor, "paymethods"));

                    // "a,b" gives [a, b]. String.split drops trailing empty parts, so "a," gives
                    // [a]. Arrays.asList returns a fixed-size list.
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
            // The cursor is closed once every row has been mapped.
            cursor.close();
        }
        return items;
    }
}
