/*
 * Loads coupons joined with the promotion rules that point to them and builds one Coupon2 per
 * coupon-and-rule pair, so a coupon used by two rules appears twice. Optional filters keep coupons
 * whose end date is not before a given moment, or a single coupon uid. The coupon columns fill
 * generic slots on the item, and the rule's uid, type, name and use type fill its details. There
 * is no ORDER BY, so rows come in whatever order the database yields.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.Coupon2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PromotionCouponQuery extends CursorDao {
    public List<Coupon2> findCoupons(Integer enterprise, Date when, Long couponId) {

        String sql = "select pc.uid,pc.codeLength,pc.name,pc.startDate,pc.endDate,pc.avaliableBeginTime,pc.avaliableEndTime,pc.description,pc.avaliableQuantity,pc.couponTemplate,pc.canUseJustInTime,pc.printingRequireAmount,pc.requiredAmount,pc.printable,pc.enable,pc.printingRequireCustomer,pc.usageLimitAmountType,pc.usageLimitAmount "
                + ",pr.uid as promotionRuleUid,pr.useType as promotionRuleUseType,pr.name as promotionRuleName,pr.type as promotionRuleType "
                + "from promotionCoupon pc inner join promotionrule pr on pc.uid = pr.promotionCouponUid ";
        // "1=1" lets every optional filter start with "and", whichever filters are present.
        sql += "where 1=1 ";

        List<String> params = new ArrayList<>();

        // Only the end date is checked. This pattern has no milliseconds, unlike the rule queries,
        // and the comparison is on text.
        if (when != null) {
            sql += "and pc.endDate >= ? ";
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String s = f.format(when);
            params.add(s);
        }

        if (couponId != null) {
            sql += "and pc.uid = ? ";
            params.add(couponId.toString());
        }

        Cursor cursor = this.getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        List<Coupon2> items = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    Coupon2 item = new Coupon2();

                    // The availability times are read with readDateTime, while startDate and
                    // endDate below use the date-only readDate.
                    if (!isColumnNull(cursor, "avaliableBeginTime"))
                        item.setCheckDate(readDateTime(cursor, "avaliableBeginTime"));

                    if (!isColumnNull(cursor, "avaliableEndTime"))
                        item.setAuditDate(readDateTime(cursor, "avaliableEndTime"));

                    if (!isColumnNull(cursor, "avaliableQuantity"))
                        item.setExtraCount(readInt(cursor, "avaliableQuantity"));

                    if (!isColumnNull(cursor, "codeLength"))
                        item.setMemberLevel(readInt(cursor, "codeLength"));

                    if (!isColumnNull(cursor, "couponTemplate"))
                        item.setTitle(readString(cursor, "couponTemplate"));

                    if (!isColumnNull(cursor, "description"))
                        item.setExtraTitle(readString(cursor, "description"));

                    if (!isColumnNull(cursor, "endDate"))
                        item.setExpireDate(readDate(cursor, "endDate"));

                    if (!isColumnNull(cursor, "startDate"))
                        item.setReviewDate(readDate(cursor, "startDate"));

                    if (!isColumnNull(cursor, "name"))
                        item.setExtraLabel(readString(cursor, "name"));

                    if (!isColumnNull(cursor, "uid"))
                        item.setSequenceNo(readLong(cursor, "uid"));

                    if (!isColumnNull(cursor, "canUseJustInTime"))
                        item.setExtraLevel(readInt(cursor, "canUseJustInTime"));

                    if (!isColumnNull(cursor, "printingRequireAmount"))
                        item.setRank(readInt(cursor, "printingRequireAmount"));

                    // The amount is parsed from its text, so non-numeric content throws
                    // NumberFormatException.
                    if (!isColumnNull(cursor, "requiredAmount"))
                        item.setCostAmount(new BigDecimal(readString(cursor, "requiredAmount")));

                    if (!isColumnNull(cursor, "printable"))
                        item.setScopeType(readInt(cursor, "printable"));

                    // The SQL does not filter on enable, so disabled coupons are returned as well;
                    // the raw value is copied as an int.
                    if (!isColumnNull(cursor, "enable"))
                        item.setUsedCount(readInt(cursor, "enable"));

                    if (!isColumnNull(cursor, "printingRequireCustomer"))
                        item.setLimitCount(readInt(cursor, "printingRequireCustomer"));

                    if (!isColumnNull(cursor, "usageLimitAmountType"))
                        item.setStatus(readInt(cursor, "usageLimitAmountType"));

                    if (!isColumnNull(cursor, "usageLimitAmount"))
                        item.setMinAmount(new BigDecimal(readString(cursor, "usageLimitAmount")));

                    // The rule columns are aliased in the SQL. Without the aliases, lookups for
                    // "uid" and "name" would hit the coupon's columns first, because
                    // findColumnIndex returns the first match.
                    if (!isColumnNull(cursor, "promotionRuleUid"))
                        item.getDetails().setProductId(readLong(cursor, "promotionRuleUid"));

                    if (!isColumnNull(cursor, "promotionRuleType"))
                        item.getDetails().setName(readString(cursor, "promotionRuleType"));

                    if (!isColumnNull(cursor, "promotionRuleName"))
                        item.getDetails().setCode(readString(cursor, "promotionRuleName"));

                    if (!isColumnNull(cursor, "promotionRuleUseType"))
                        item.getDetails().setType(readInt(cursor, "promotionRuleUseType"));

                    items.add(item);

                    cursor.moveToNext();
                }
            }
            // Closed only on the normal path, after all rows have been mapped.
            cursor.close();
        }
        return items;
    }
}
