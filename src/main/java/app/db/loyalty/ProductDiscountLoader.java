/*
 * Loads enabled product-discount promotion rules into ItemCollectionDiscount objects, one per
 * promotion rule, with one BasketLine for each joined product row. A map keyed by promotion rule
 * uid merges rows that belong to the same rule, while the list keeps the order in which each rule
 * first appears. Rule-level columns are read only from a rule's first row; later rows add only
 * product lines. The date and coupon filters work as in the other promotion loaders.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.BasketLine;
import app.checkout.promotion.ItemCollectionDiscount;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProductDiscountLoader extends CursorDao {

    public List<ItemCollectionDiscount> loadProductDiscounts(Integer resource, Date when, Long uid) {
        Map<Long, ItemCollectionDiscount> ruleMap = new HashMap<>();
        List<ItemCollectionDiscount> rules = new ArrayList<>();
        String sql =
                "select ppd.productUid,ppd.discount,ppd.discountPrice,ppd.discountType,ppd.promotionRuleUid,ppd.promotionProductSelectionRuleUid " +
                    ",pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount,pr.maxDiscountableQuantity,pr.promotionCouponUid,pr.discountHighPriceProductFirst,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes " +
                "from promotionrule pr inner join promotionproductdiscount ppd on ppd.promotionRuleUid = pr.uid " +
                "where pr.type like 'promotionproductdiscount' and pr.`enable` = 1 ";
        List<String> params = new ArrayList<>();
        if (when != null) {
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

        // Rows come out with the highest discount first, so rules are listed by their top
        // discount. For example, rule A with discounts 5 and 2 and rule B with discount 8 give the
        // list [B, A], and A's lines are in the order 5, then 2.
        sql += "order by ppd.discount desc";
        Cursor cursor = getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Rows are grouped by promotion rule; each row adds one product line to its rule.
                    long ruleUid = readLong(cursor, "promotionRuleUid");
                    ItemCollectionDiscount rule = ruleMap.get(ruleUid);
                    if (rule == null) {
                        rule = new ItemCollectionDiscount();
                        // The promotion rule uid is stored as productId, as the other loaders do.
                        rule.getProductInfo().setProductId(ruleUid);
                        // discountHighPriceProductFirst goes to count, and maxDiscountableQuantity
                        // is parsed from text into totalAmount.
                        if (!isColumnNull(cursor, "discountHighPriceProductFirst")) rule.setCount(readInt(cursor, "discountHighPriceProductFirst"));
                        if (!isColumnNull(cursor, "maxDiscountableQuantity")) rule.setTotalAmount(new BigDecimal(readString(cursor, "maxDiscountableQuantity")));
                        if (!isColumnNull(cursor, "useType")) rule.getProductInfo().setType(readInt(cursor, "useType"));
                        if (!isColumnNull(cursor, "forCustomer")) rule.getProductInfo().setStatus(readInt(cursor, "forCustomer"));
                        if (!isColumnNull(cursor, "cronExpression")) rule.getProductInfo().setNote(readString(cursor, "cronExpression"));
                        if (!isColumnNull(cursor, "startDateTime")) rule.getProductInfo().setCreatedDate(readDate(cursor, "startDateTime"));
                        if (!isColumnNull(cursor, "endDateTime")) rule.getProductInfo().setUpdatedDate(readDate(cursor, "endDateTime"));
                        if (!isColumnNull(cursor, "excludeDateTime")) rule.getProductInfo().setUnit(readString(cursor, "excludeDateTime"));
                        if (!isColumnNull(cursor, "name")) rule.getProductInfo().setCode(readString(cursor, "name"));
                        if (!isColumnNull(cursor, "enjoyCustomerDiscount")) rule.getProductInfo().setEnabled(readInt(cursor, "enjoyCustomerDiscount") == 1);
                        if (!isColumnNull(cursor, "paymethods")) rule.getProductInfo().setCategory(readString(cursor, "paymethods"));
                        if (!isColumnNull(cursor, "modes")) rule.getProductInfo().setTags(Arrays.asList(readString(cursor, "modes").split(",")));
                        if (!isColumnNull(cursor, "promotionCouponUid")) rule.getCoupon().setSequenceNo(readLong(cursor, "promotionCouponUid"));
                        if (!isColumnNull(cursor, "shoppingCardRuleUid")) rule.getPayment().setGroupId(readLong(cursor, "shoppingCardRuleUid"));
                        // Adding the rule to the list and the map together keeps the list free of
                        // duplicate rules and in first-seen order.
                        rules.add(rule);
                        ruleMap.put(ruleUid, rule);
                    }

                    // Every row, including the first row of a new rule, adds one line. Mapping:
                    // productUid goes to serial, discount to amount, discountPrice to cost,
                    // discountType to count, and the selection rule uid to groupId.
                    BasketLine item = new BasketLine();
                    if (!isColumnNull(cursor, "productUid")) item.setSerial(readLong(cursor, "productUid"));
                    if (!isColumnNull(cursor, "discount")) item.setAmount(new BigDecimal(readString(cursor, "discount")));
                    if (!isColumnNull(cursor, "discountPrice")) item.setCost(new BigDecimal(readString(cursor, "discountPrice")));
                    if (!isColumnNull(cursor, "discountType")) item.setCount(readInt(cursor, "discountType"));
                    if (!isColumnNull(cursor, "promotionProductSelectionRuleUid")) item.setGroupId(readLong(cursor, "promotionProductSelectionRuleUid"));
                    rule.addItem(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return rules;
    }
}
