/*
 * Loads enabled gift-type promotion rules, optionally narrowed to those active at a given instant
 * or tied to one coupon. queryGifts joins each rule with its gift row and maps the basket and gift
 * definitions onto a GiftPromotionRule. It also nests the rule fields, the coupon uid and the
 * shopping card rule uid into the sub-objects. The cursor is read inside try/finally, so it is
 * closed even when a row fails to map. Columns are looked up through the case-insensitive helpers
 * of PromotionQueryBase.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.GiftPromotionRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 类描述：赠品活动规则
 */
public class PromotionGiftQuery extends PromotionQueryBase {
    /**
     * Each joined row yields one GiftPromotionRule, so a rule with two gift rows produces two
     * entries. A null now or couponUid drops that filter; the result keeps database order because
     * the SQL has no order by.
     */
    public List<GiftPromotionRule> queryGifts(Integer discountContextID, Date now, Long couponUid) {
        //给定的给定优惠券下的活动规则以及赠品
        List<GiftPromotionRule> promotions = new ArrayList<>();
        String sql = "";
        sql +="select pg.promotionRuleUid,pg.giftProductsAndCount,pg.basketProductsAndCount,pg.basketProductOptionQuantity,pg.giftProductOptionQuantity,pg.basketSelectionAndCount,pg.giftSelectionAndCount,pg.limitTimes ";
        sql +=",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.enjoyCustomerDiscount,pr.useType,pr.name,pr.paymethods,pr.modes,pr.type ";
        sql +="from promotionrule pr inner join promotiongift pg on pg.promotionRuleUid = pr.uid ";
        sql +="where pr.enable = 1 and pr.type in ('PromotionGift') ";
        List<String> argsList = new ArrayList<>();
        // Both bounds receive the same formatted instant, so a rule passes only when its start is
        // at or before it and its end is at or after it.
        if(now!= null){
            sql+= "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
            String dateString = df.format(now);
            argsList.add(dateString);
            argsList.add(dateString);
        }
        if(couponUid!=null){
            sql+= "and pr.promotionCouponUid = ? ";
            argsList.add(couponUid.toString());
        }
        Cursor cursor = getDatabase().rawQuery(sql, argsList.toArray(new String[argsList.size()]));

        if (cursor != null) {
            // The finally matters because getDate or new BigDecimal can throw on bad stored text;
            // the cursor is still closed before the exception leaves the method.
            try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GiftPromotionRule gift = new GiftPromotionRule();
                    if (!this.isNull(cursor, "basketProductsAndCount")) {
                        // The products-and-count and selection-and-count columns are stored as raw
                        // strings and are not parsed here.
                        gift.setBasketProductsAndCount(this.getString(cursor, "basketProductsAndCount"));
                    }
                    if (!this.isNull(cursor, "giftProductsAndCount")) {
                        gift.setGiftProductsAndCount(this.getString(cursor, "giftProductsAndCount"));
                    }
                    if (!this.isNull(cursor, "basketProductOptionQuantity")) {
                        // The basket and gift option quantities map onto the quorum-quantity
                        // setters, so the column names and the setter names differ.
                        gift.setRequireItemsQuorumQuantity(new BigDecimal(this.getString(cursor, "basketProductOptionQuantity")));
                    }
                    if (!this.isNull(cursor, "giftProductOptionQuantity")) {
                        gift.setGiftItemsQuorumQuantity(new BigDecimal(this.getString(cursor, "giftProductOptionQuantity")));
                    }
                    if (!this.isNull(cursor, "limitTimes")) {
                        gift.setLimitTimes(this.getInt(cursor, "limitTimes"));
                    }
                    if (!this.isNull(cursor, "basketSelectionAndCount")) {
                        gift.setBasketSelectionAndCount(this.getString(cursor, "basketSelectionAndCount"));
                    }
                    if (!this.isNull(cursor, "giftSelectionAndCount")) {
                        gift.setGiftSelectionAndCount(this.getString(cursor, "giftSelectionAndCount"));
                    }
                    if (!this.isNull(cursor, "promotionRuleUid")) {
                        gift.getPromotionRule().setUid(this.getLong(cursor, "promotionRuleUid"));
                    }
                    if (!this.isNull(cursor, "useType")) {
                        gift.getPromotionRule().setUseType(this.getInt(cursor, "useType"));
                    }
                    if (!this.isNull(cursor, "forCustomer")) {
                        gift.getPromotionRule().setForCustomer(this.getInt(cursor, "forCustomer"));
                    }
                    if (!this.isNull(cursor, "cronExpression")) {
                        gift.getPromotionRule().setCronExpression(this.getString(cursor, "cronExpression"));
                    }
                    // The SQL selects startdatetime and enddatetime in lower case; getColumnIndex
                    // matches names ignoring case, so these lookups still find them.
                    if (!this.isNull(cursor, "startDateTime")) {
                        gift.getPromotionRule().setStartDateTime(this.getDate(cursor, "startDateTime"));
                    }
                    if (!this.isNull(cursor, "endDateTime")) {
                        gift.getPromotionRule().setEndDateTime(this.getDate(cursor, "endDateTime"));
                    }
                    if (!this.isNull(cursor, "excludeDateTime")) {
                        gift.getPromotionRule().setExcludeDateTime(this.getString(cursor, "excludeDateTime"));
                    }
                    if (!this.isNull(cursor, "name")) {
                        gift.getPromotionRule().setName(this.getString(cursor, "name"));
                    }
                    if (!this.isNull(cursor, "enjoyCustomerDiscount")) {
                        // Only the value 1 counts as true; 0 or any other integer gives false.
                        gift.getPromotionRule().setEnjoyCustomerDiscount(this.getInt(cursor, "enjoyCustomerDiscount") == 1);
                    }
                    if (!this.isNull(cursor, "paymethods")) {
                        gift.getPromotionRule().setPaymethods(this.getString(cursor, "paymethods"));
                    }
                    if (!this.isNull(cursor, "modes")) {
                        // Comma-separated modes become a fixed-size list, e.g. a,b gives [a, b]; a
                        // value with no comma gives a one-element list.
                        gift.getPromotionRule().setModes(Arrays.asList(this.getString(cursor, "modes").split(",")));
                    }
                    if (!this.isNull(cursor, "type")) {
                        gift.getPromotionRule().setType(this.getString(cursor, "type"));
                    }

                    // Only the uid is set on the nested coupon and shopping card rule; this query
                    // loads none of their other fields.
                    if (!this.isNull(cursor, "promotionCouponUid")) {
                        gift.getPromotionCoupon().setUid(this.getLong(cursor, "promotionCouponUid"));
                    }
                    if (!this.isNull(cursor, "shoppingCardRuleUid")) {
                        gift.getShoppingCardRule().setUid(this.getLong(cursor, "shoppingCardRuleUid"));
                    }
                    promotions.add(gift);
                    cursor.moveToNext();
                }
            }
            } finally {
                cursor.close();
            }
        }
        return promotions;
    }
}
