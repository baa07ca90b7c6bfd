/*
 * Loads coupon definitions joined with the promotion rules that reference them, producing one
 * PromotionCoupon per coupon and rule pair. queryCoupons builds the SQL with optional filters and
 * binds them by position. It copies each non-null column into the object, nesting the rule's uid,
 * type, name and use type inside its promotion rule. Column reads go through the case-insensitive
 * helpers of PromotionQueryBase.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 类描述：查询优惠券活动规则
 */
public class PromotionCouponQuery extends PromotionQueryBase {
    /**
     * Because of the inner join, coupons that no rule references are left out, and a coupon
     * referenced by two rules appears twice, once per rule. A null now or couponUid skips that
     * filter; with both null, every joined row is returned.
     */
    public List<PromotionCoupon> queryCoupons(Integer discountContextID, Date now, Long couponUid) {
        String sql = "";
        sql += "select pc.uid,pc.codeLength,pc.name,pc.startDate,pc.endDate,pc.avaliableBeginTime,pc.avaliableEndTime,pc.description,pc.avaliableQuantity,pc.couponTemplate," +
                "pc.canUseJustInTime,pc.printingRequireAmount,pc.requiredAmount,pc.printable,pc.enable,pc.printingRequireCustomer,pc.usageLimitAmountType,pc.usageLimitAmount ";
        sql +=",pr.uid as promotionRuleUid,pr.useType as promotionRuleUseType,pr.name as promotionRuleName,pr.type as promotionRuleType ";
        sql +="from promotionCoupon pc inner join promotionrule pr on pc.uid = pr.promotionCouponUid ";
        // The constant condition lets each optional filter start with and, whatever was added
        // before it.
        sql +="where 1=1 ";
        List<String> argsList = new ArrayList<>();
        // Only the end date is checked, so expired coupons are dropped. Coupons that have not
        // started yet, or are disabled, still come back with startDate and enable set for the
        // caller to judge. This format has no millisecond part, unlike the rule queries.
        if(now!=null){
            sql+= "and pc.endDate >= ? ";
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            argsList.add(df.format(now));
        }
        // Placeholders are filled in the order they were added, so this value follows the date
        // string when both filters apply.
        if(couponUid!=null){
            sql+= "and pc.uid = ? ";
            argsList.add(couponUid.toString());
        }
        // An empty list is returned when the cursor is null or has no rows.
        Cursor cursor = getDatabase().rawQuery(sql, argsList.toArray(new String[argsList.size()]));
        List<PromotionCoupon> promotionCoupons = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PromotionCoupon promotionCoupon = new PromotionCoupon();
                    // The available begin and end times are parsed with getDateTime, unlike
                    // startDate and endDate, which use getDate. Text that fails to parse stops the
                    // loop with a RuntimeException.
                    if (!this.isNull(cursor, "avaliableBeginTime")) {
                        promotionCoupon.setAvaliableBeginTime(this.getDateTime(cursor, "avaliableBeginTime"));
                    }
                    if (!this.isNull(cursor, "avaliableEndTime")) {
                        promotionCoupon.setAvaliableEndTime(this.getDateTime(cursor, "avaliableEndTime"));
                    }
                    // Skipping null columns leaves the object's own default for that field instead
                    // of overwriting it.
                    if (!this.isNull(cursor, "avaliableQuantity")) {
                        promotionCoupon.setAvaliableQuantity(this.getInt(cursor, "avaliableQuantity"));
                    }
                    if (!this.isNull(cursor, "codeLength")) {
                        promotionCoupon.setCodeLength(this.getInt(cursor, "codeLength"));
                    }
                    if (!this.isNull(cursor, "couponTemplate")) {
                        promotionCoupon.setCouponTemplate(this.getString(cursor, "couponTemplate"));
                    }
                    if (!this.isNull(cursor, "description")) {
                        promotionCoupon.setDescription(this.getString(cursor, "description"));
                    }
                    if (!this.isNull(cursor, "endDate")) {
                        promotionCoupon.setEndDate(this.getDate(cursor, "endDate"));
                    }
                    if (!this.isNull(cursor, "startDate")) {
                        promotionCoupon.setStartDate(this.getDate(cursor, "startDate"));
                    }
                    if (!this.isNull(cursor, "name")) {
                        promotionCoupon.setName(this.getString(cursor, "name"));
                    }
                    if (!this.isNull(cursor, "uid")) {
                        promotionCoupon.setUid(this.getLong(cursor, "uid"));
                    }
                    if (!this.isNull(cursor, "canUseJustInTime")) {
                        promotionCoupon.setCanUseJustInTime(this.getInt(cursor, "canUseJustInTime"));
                    }
                    if (!this.isNull(cursor, "printingRequireAmount")) {
                        promotionCoupon.setPrintingRequireAmount(this.getInt(cursor, "printingRequireAmount"));
                    }
                    if (!this.isNull(cursor, "requiredAmount")) {
                        // Money amounts are read as text into BigDecimal to keep the stored digits
                        // exactly; non-numeric text throws NumberFormatException.
                        promotionCoupon.setRequiredAmount(new BigDecimal(this.getString(cursor, "requiredAmount")));
                    }
                    if (!this.isNull(cursor, "printable")) {
                        promotionCoupon.setPrintable(this.getInt(cursor, "printable"));
                    }
                    if (!this.isNull(cursor, "enable")) {
                        promotionCoupon.setEnable(this.getInt(cursor, "enable"));
                    }
                    if (!this.isNull(cursor, "printingRequireCustomer")) {
                        promotionCoupon.setPrintingRequireCustomer(this.getInt(cursor, "printingRequireCustomer"));
                    }
                    if (!this.isNull(cursor, "usageLimitAmountType")) {
                        promotionCoupon.setUsageLimitAmountType(this.getInt(cursor, "usageLimitAmountType"));
                    }
                    if (!this.isNull(cursor, "usageLimitAmount")) {
                        promotionCoupon.setUsageLimitAmount(new BigDecimal(this.getString(cursor, "usageLimitAmount")));
                    }
                    // The rule columns are aliased in the SQL so they don't clash with the
                    // coupon's own uid, name and type columns.
                    if (!this.isNull(cursor, "promotionRuleUid")) {
                        promotionCoupon.getPromotionRule().setUid(this.getLong(cursor, "promotionRuleUid"));
                    }
                    if (!this.isNull(cursor, "promotionRuleType")) {
                        promotionCoupon.getPromotionRule().setType(this.getString(cursor, "promotionRuleType"));
                    }
                    if (!this.isNull(cursor, "promotionRuleName")) {
                        promotionCoupon.getPromotionRule().setName(this.getString(cursor, "promotionRuleName"));
                    }
                    if (!this.isNull(cursor, "promotionRuleUseType")) {
                        promotionCoupon.getPromotionRule().setUseType(this.getInt(cursor, "promotionRuleUseType"));
                    }
                    promotionCoupons.add(promotionCoupon);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return promotionCoupons;
    }
}
