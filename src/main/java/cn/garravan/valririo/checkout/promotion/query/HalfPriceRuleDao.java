/*
 * Builds the half-price second-product rules from one joined query over promotion rules, their
 * half-price groups and each group's products. The query can be limited to rules active at a given
 * time and tied to a given coupon. It yields one row per group product, so rows are folded by
 * group uid: the first row of a group creates the SecondProductRule and copies the group and rule
 * columns, and every row may add a ProductRef. The cursor is closed in a finally block.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.ProductRef;
import cn.garravan.valririo.checkout.discount.request.SecondProductRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HalfPriceRuleDao extends PromotionQueryBase {

    /**
     * Both filters are optional: a null time skips the date window and a null couponRef skips the
     * coupon match. Passing both as null returns every enabled rule of this type.
     */
    public List<SecondProductRule> loadHalfPriceRules(Integer userId,Date time,Long couponRef)
    {
        StringBuilder sql = new StringBuilder();
        sql.append("select pspg.promotionRuleUid,pspg.uid as promotionSecondProductHalfPriceGroupUid,pspg.secondProductDiscount,pspg.limitSameProduct,pspg.promotionProductSelectionRuleUid,psp.productUid ");
        sql.append(",pr.cronExpression,pr.excludeDateTime,pr.maxDiscountableQuantity,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.enjoyCustomerDiscount,pr.useType,pr.name,pr.paymethods,pr.modes,pr.type ");
        sql.append("from promotionrule pr inner join promotionsecondproducthalfpricegroup pspg on pspg.promotionRuleUid = pr.uid ");
        // The left join keeps groups that have no product rows. Such a group comes back as a
        // single row whose productUid is null, giving a rule with an empty product list.
        sql.append("left join promotionsecondproducthalfprice psp on psp.promotionSecondProductHalfPriceGroupUid = pspg.uid ");
        sql.append("where pr.type in ('PromotionSecondProductHalfPrice') and pr.`enable` = 1 ");

        List<String> param = new ArrayList<String>();
        //传入时间时加入日期过期判断
        if(time != null)
        {
            // The same formatted time is bound to both placeholders, so a rule passes when its
            // start is at or before that time and its end is at or after it.
            sql.append("and pr.startDatetime <= ? and pr.endDatetime >= ? ");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
            String dateString = format.format(time);
            param.add(dateString);
            param.add(dateString);
        }
        if(couponRef !=null)
        {
            sql.append("and pr.promotionCouponUid = ? ");
            param.add(couponRef.toString());
        }

        // Placeholders are appended in the same order as their values are added to param, the date
        // pair first and the coupon last. The clauses and the adds must keep that shared order for
        // the values to bind correctly.
        Cursor cursor = getDatabase().rawQuery(sql.toString(), param.toArray(new String[param.size()]));
        List<SecondProductRule> result = new ArrayList<SecondProductRule>();
        // Maps a group uid to the rule already built for it, so later rows of the same group reuse
        // that rule instead of creating a duplicate. The result list keeps the order in which
        // groups first appear.
        Map<Long,SecondProductRule> rulesByUid = new HashMap<Long, SecondProductRule>();
        if (cursor != null) {
            try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Long uid = getLong(cursor, "promotionSecondProductHalfPriceGroupUid");
                    SecondProductRule item = rulesByUid.get(uid);
                    if(item == null)
                    {
                        // Rule-level columns are read only from a group's first row. Every row of
                        // a group joins to the same promotionrule row, so later rows would carry
                        // the same values.
                        item= new SecondProductRule();
                        rulesByUid.put(uid,item);
                        result.add(item);
                        item.setUid(uid);
                        // Each optional column is copied only when it is not NULL, so absent
                        // values leave the object's defaults in place. maxDiscountableQuantity is
                        // stored as the discount value, parsed from its text form into a
                        // BigDecimal.
                        if(!isNull(cursor,"maxDiscountableQuantity"))
                        {
                            item.setDiscountValue(new BigDecimal(getString(cursor,"maxDiscountableQuantity")));
                        }
                        if(!isNull(cursor,"limitSameProduct"))
                        {
                            item.setLimitSameProduct(getInt(cursor,"limitSameProduct"));
                        }
                        if(!isNull(cursor,"secondProductDiscount"))
                        {
                            item.setSecondProductDiscount(new BigDecimal(getString(cursor,"secondProductDiscount")));
                        }
                        if(!isNull(cursor,"promotionProductSelectionRuleUid"))
                        {
                            item.setPromotionProductSelectionRuleUid(getLong(cursor,"promotionProductSelectionRuleUid"));
                        }

                        if(!isNull(cursor,"promotionRuleUid"))
                        {
                            item.getPromotionRule().setUid(getLong(cursor,"promotionRuleUid"));
                        }

                        if(!isNull(cursor,"useType"))
                        {
                            item.getPromotionRule().setUseType(getInt(cursor,"useType"));
                        }
                        if(!isNull(cursor,"forCustomer"))
                        {
                            item.getPromotionRule().setForCustomer(getInt(cursor,"forCustomer"));
                        }
                        if(!isNull(cursor,"cronExpression"))
                        {
                            item.getPromotionRule().setCronExpression(getString(cursor,"cronExpression"));
                        }
                        if(!isNull(cursor,"startDateTime"))
                        {
                            item.getPromotionRule().setStartDateTime(getDate(cursor,"startDateTime"));
                        }
                        if(!isNull(cursor,"endDateTime"))
                        {
                            item.getPromotionRule().setEndDateTime(getDate(cursor,"endDateTime"));
                        }
                        if(!isNull(cursor,"excludeDateTime"))
                        {
                            item.getPromotionRule().setExcludeDateTime(getString(cursor,"excludeDateTime"));
                        }
                        if(!isNull(cursor,"name"))
                        {
                            item.getPromotionRule().setName(getString(cursor,"name"));
                        }
                        if(!isNull(cursor,"enjoyCustomerDiscount"))
                        {
                            item.getPromotionRule().setEnjoyCustomerDiscount(getInt(cursor,"EnjoyCustomerDiscount") == 1);
                        }
                        if(!isNull(cursor,"paymethods"))
                        {
                            item.getPromotionRule().setPaymethods(getString(cursor,"paymethods"));
                        }
                        if(!isNull(cursor,"modes"))
                        {
                            // The comma-separated modes text is split into a fixed-size list; for
                            // example, the text a,b gives the two entries a and b.
                            item.getPromotionRule().setModes(Arrays.asList(getString(cursor,"modes").split(",")));
                        }
                        if(!isNull(cursor,"type"))
                        {
                            item.getPromotionRule().setType(getString(cursor,"type"));
                        }
                        if(!isNull(cursor,"promotionCouponUid"))
                        {
                            item.getPromotionCoupon().setUid(getLong(cursor,"promotionCouponUid"));
                        }
                        if(!isNull(cursor,"shoppingCardRuleUid"))
                        {
                            item.getShoppingCardRule().setUid(getLong(cursor,"shoppingCardRuleUid"));
                        }
                    }

                    // This runs for every row, including the group's first, so a group with three
                    // product rows ends up with three ProductRef entries.
                    if(!isNull(cursor,"productUid"))
                    {
                        ProductRef productRef = new ProductRef();
                        productRef.setProductUid(getLong(cursor,"productUid"));
                        item.getProducts().add(productRef);
                    }

                    cursor.moveToNext();
                }
            }
            } finally {
                // Closing in finally releases the cursor even if a BigDecimal parse or a column
                // lookup throws partway through the rows.
                cursor.close();
            }
        }
        return  result;
    }
}
