/*
 * Loads enabled cash-back promotion rules, joined with their parent rule rows, into
 * PromotionCashBack objects for checkout. The query always keeps the two cash-back rule types. It
 * can also narrow by a sale time window and a coupon uid. Results are sorted from the highest
 * required amount down. Each row fills the cash-back's own fields and, in place, its nested rule,
 * coupon and shopping-card objects.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.PromotionCashBack;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PromotionCashBackDao extends PromotionQueryBase {

    /**
     * Both filters are optional. A null completeSellDatetime skips the date window and a null
     * promotionCouponUid skips the coupon match, so with both null every enabled cash-back rule of
     * the two types is returned.
     */
    public List<PromotionCashBack> queryCashBackRules(Integer sort, Date completeSellDatetime, Long promotionCouponUid) {
        String buildSql = "select pcb.promotionRuleUid, pcb.uid as promotionCashBackUid, pcb.requireAmount, pcb.backAmount, pcb.promotionProductSelectionRuleUid, pcb.stackableQuantity ";
        buildSql += ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.enjoyCustomerDiscount,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes,pr.type ";
        buildSql += "from promotionrule pr inner join promotionCashBack pcb on pcb.promotionRuleUid = pr.uid ";
        buildSql += "where pr.type in ('PromotionCashBack', 'PrivilegeCardCashBack') and pr.`enable` = 1 ";
        List<String> condValues = new ArrayList<>();
        // The same formatted time fills both placeholders, keeping only rules whose start is at or
        // before it and whose end is at or after it.
        if (completeSellDatetime != null) {
            buildSql += ("and pr.startDatetime <= ? and pr.endDatetime >= ? ");
            // The S field writes milliseconds without zero padding, so 5 ms becomes '.5' and 123
            // ms becomes '.123', and the result is compared as text with the stored columns. The
            // fixed locale keeps the output independent of the device locale.
            final String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).format(completeSellDatetime);
            condValues.add(format);
            condValues.add(format);
        }
        if (promotionCouponUid != null) {
            buildSql += ("and pr.promotionCouponUid = ? ");
            condValues.add(promotionCouponUid.toString());
        }
        // Highest required amount first; for example, rules needing 300, 200 and 100 come back in
        // that order, so a caller scanning the list meets the largest threshold first.
        buildSql += "order by pcb.requireAmount desc ";

        // With neither optional filter set, the argument array is empty, which matches a query
        // with no placeholders.
        Cursor cursor = getDatabase().rawQuery(buildSql, condValues.toArray(new String[condValues.size()]));
        List<PromotionCashBack> cashBacks = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PromotionCashBack cashBack = new PromotionCashBack();

                    if (!isNull(cursor, "backAmount")) {
                        cashBack.setBackAmount(new BigDecimal(getString(cursor, "backAmount")));
                    }
                    if (!isNull(cursor, "requireAmount")) {
                        cashBack.setRequireAmount(new BigDecimal(getString(cursor, "requireAmount")));
                    }
                    if (!isNull(cursor, "promotionCashBackUid")) {
                        cashBack.setUid(getLong(cursor, "promotionCashBackUid"));
                    }
                    if (!isNull(cursor, "promotionProductSelectionRuleUid")) {
                        cashBack.setPromotionProductSelectionRuleUid(getLong(cursor, "promotionProductSelectionRuleUid"));
                    }
                    if (!isNull(cursor, "stackableQuantity")) {
                        cashBack.setStackableQuantity(getInt(cursor, "stackableQuantity"));
                    }
                    // From here the nested rule, coupon and shopping-card objects are filled
                    // through their getters, which relies on PromotionCashBack already holding
                    // those objects.
                    if (!isNull(cursor, "promotionRuleUid")) {
                        cashBack.getPromotionRule().setUid(getLong(cursor, "promotionRuleUid"));
                    }
                    if (!isNull(cursor, "useType")) {
                        cashBack.getPromotionRule().setUseType(getInt(cursor, "useType"));
                    }
                    if (!isNull(cursor, "forCustomer")) {
                        cashBack.getPromotionRule().setForCustomer(getInt(cursor, "forCustomer"));
                    }
                    if (!isNull(cursor, "cronExpression")) {
                        cashBack.getPromotionRule().setCronExpression(getString(cursor, "cronExpression"));
                    }
                    if (!isNull(cursor, "startDateTime")) {
                        cashBack.getPromotionRule().setStartDateTime(getDate(cursor, "startDateTime"));
                    }
                    if (!isNull(cursor, "endDateTime")) {
                        cashBack.getPromotionRule().setEndDateTime(getDate(cursor, "endDateTime"));
                    }
                    if (!isNull(cursor, "excludeDateTime")) {
                        cashBack.getPromotionRule().setExcludeDateTime(getString(cursor, "excludeDateTime"));
                    }
                    if (!isNull(cursor, "name")) {
                        cashBack.getPromotionRule().setName(getString(cursor, "name"));
                    }
                    if (!isNull(cursor, "enjoyCustomerDiscount")) {
                        // The value is stored as an integer flag: only 1 maps to true, and any
                        // other value maps to false.
                        cashBack.getPromotionRule().setEnjoyCustomerDiscount(getInt(cursor, "EnjoyCustomerDiscount") == 1);
                    }
                    if (!isNull(cursor, "paymethods")) {
                        cashBack.getPromotionRule().setPaymethods(getString(cursor, "paymethods"));
                    }
                    if (!isNull(cursor, "modes")) {
                        // Comma-separated modes become a list, so 'a,b' gives two entries.
                        // Arrays.asList is fixed-size, so entries cannot be added to or removed
                        // from the result.
                        cashBack.getPromotionRule().setModes(Arrays.asList(getString(cursor, "modes").split(",")));
                    }
                    if (!isNull(cursor, "type")) {
                        cashBack.getPromotionRule().setType(getString(cursor, "type"));
                    }
                    if (!isNull(cursor, "promotionCouponUid")) {
                        cashBack.getPromotionCoupon().setUid(getLong(cursor, "promotionCouponUid"));
                    }
                    if (!isNull(cursor, "shoppingCardRuleUid")) {
                        cashBack.getShoppingCardRule().setUid(getLong(cursor, "shoppingCardRuleUid"));
                    }
                    cashBacks.add(cashBack);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return cashBacks;
    }
}
