/*
 * Loads enabled product-discount and privilege-card-discount promotions from the local database
 * and gathers their per-product rows under one ProductDiscountRule per promotion rule. A single
 * join of promotionrule with promotionproductdiscount can be narrowed to a current-time window and
 * a coupon uid, and is ordered by discount, highest first. Each row is looked up by its
 * promotionRuleUid in a map. The first row for a uid builds the rule and copies the
 * promotion-level columns, and every row, the first included, adds one ProductDiscountItem to that
 * rule. The returned list keeps the order in which each uid was first seen.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.ProductDiscountItem;
import cn.garravan.valririo.checkout.discount.request.ProductDiscountRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 商品折扣和特权卡折扣加载器。
 *
 * 该类按规则 uid 聚合商品折扣明细。
 */
public class ProductDiscountLoader extends PromotionQueryBase {

    /**
     * Example: rows (rule 7, product 101), (rule 9, product 205), (rule 7, product 102) give two
     * rules. Rule 7 holds items 101 and 102, rule 9 holds item 205, and they are listed as 7 then
     * 9. Because rows arrive by discount, highest first, each rule's items follow that order and
     * rules are listed by their largest discount.
     */
    public List<ProductDiscountRule> queryProductDiscounts(Integer onlineCheckNum, Date now, Long userId) {
        // Keyed by promotionRuleUid so that later rows of the same promotion reuse the rule built
        // from its first row; rules holds the same objects in first-seen order.
        Map<Long, ProductDiscountRule> promotionProductDiscountDtoMap = new HashMap<>();
        List<ProductDiscountRule> rules = new ArrayList<>();

        // Item columns are named from ppd and promotion-level columns from pr. pr.uid is not
        // selected; the rule uid comes from ppd.promotionRuleUid instead.
        String sql = "select ppd.productUid,ppd.discount,ppd.discountPrice,ppd.discountType,ppd.promotionRuleUid,ppd.promotionProductSelectionRuleUid "
            + ",pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount,pr.maxDiscountableQuantity,pr.promotionCouponUid,pr.discountHighPriceProductFirst,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes,pr.type "
            + "from promotionrule pr inner join promotionproductdiscount ppd on ppd.promotionRuleUid = pr.uid ";
        // Both promotion types come through this one join into a single list; the type column
        // copied below tells them apart.
        sql += "where pr.type in ('PromotionProductDiscount', 'PrivilegeCardDiscount') and pr.`enable` = 1 ";

        // Bind values are appended in placeholder order, the date pair first and the coupon uid
        // after. The order by is appended last so that it follows every where condition.
        List<String> whereValues = new ArrayList<>();
        if (now != null) {
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            // The same formatted now fills both placeholders, so a rule must have started at or
            // before now and end at or after now. When now is null, rules are loaded regardless of
            // their date range.
            String nowStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).format(now);
            whereValues.add(nowStr);
            whereValues.add(nowStr);
        }

        if (userId != null) {
            // Keeps only rules whose promotionCouponUid equals userId, bound as decimal text.
            sql += "and pr.promotionCouponUid = ? ";
            whereValues.add(userId.toString());
        }

        sql += "order by ppd.discount desc";

        Cursor cursor = getDatabase().rawQuery(sql, whereValues.toArray(new String[whereValues.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The grouping key is the join column that matched pr.uid.
                    long promotionRuleUid = getLong(cursor, "promotionRuleUid");

                    ProductDiscountRule promotionProductDiscountDto = promotionProductDiscountDtoMap.get(promotionRuleUid);

                    // Only the first row of a promotion builds the rule. Rule-level columns repeat
                    // on every joined row of that promotion, so reading them once is enough.
                    if (promotionProductDiscountDto == null) {
                        promotionProductDiscountDto = new ProductDiscountRule();
                        // The uid is set from the grouping key itself, so it always equals the map
                        // key.
                        promotionProductDiscountDto.getPromotionRule().setUid(promotionRuleUid);

                        if (!isNull(cursor, "discountHighPriceProductFirst")) {
                            promotionProductDiscountDto.setDiscountHighPriceProductFirst(getInt(cursor, "discountHighPriceProductFirst"));
                        }
                        if (!isNull(cursor, "maxDiscountableQuantity")) {
                            // The value is parsed from text into BigDecimal to keep its exact
                            // digits; non-numeric text throws NumberFormatException.
                            promotionProductDiscountDto.setMaxDiscountableQuantity(new BigDecimal(getString(cursor, "maxDiscountableQuantity")));
                        }

                        if (!isNull(cursor, "useType")) {
                            promotionProductDiscountDto.getPromotionRule().setUseType(getInt(cursor, "useType"));
                        }
                        if (!isNull(cursor, "forCustomer")) {
                            promotionProductDiscountDto.getPromotionRule().setForCustomer(getInt(cursor, "forCustomer"));
                        }
                        if (!isNull(cursor, "cronExpression")) {
                            promotionProductDiscountDto.getPromotionRule().setCronExpression(getString(cursor, "cronExpression"));
                        }
                        if (!isNull(cursor, "startDateTime")) {
                            promotionProductDiscountDto.getPromotionRule().setStartDateTime(getDate(cursor, "startDateTime"));
                        }
                        if (!isNull(cursor, "endDateTime")) {
                            promotionProductDiscountDto.getPromotionRule().setEndDateTime(getDate(cursor, "endDateTime"));
                        }
                        if (!isNull(cursor, "excludeDateTime")) {
                            promotionProductDiscountDto.getPromotionRule().setExcludeDateTime(getString(cursor, "excludeDateTime"));
                        }
                        if (!isNull(cursor, "name")) {
                            promotionProductDiscountDto.getPromotionRule().setName(getString(cursor, "name"));
                        }
                        if (!isNull(cursor, "enjoyCustomerDiscount")) {
                            // Only the stored value 1 becomes true.
                            promotionProductDiscountDto.getPromotionRule().setEnjoyCustomerDiscount(getInt(cursor, "enjoyCustomerDiscount") == 1);
                        }
                        if (!isNull(cursor, "paymethods")) {
                            promotionProductDiscountDto.getPromotionRule().setPaymethods(getString(cursor, "paymethods"));
                        }
                        if (!isNull(cursor, "modes")) {
                            // For example, "1,3" becomes ["1", "3"] as a fixed-size list.
                            promotionProductDiscountDto.getPromotionRule().setModes(Arrays.asList(getString(cursor, "modes").split(",")));
                        }
                        if (!isNull(cursor, "type")) {
                            promotionProductDiscountDto.getPromotionRule().setType(getString(cursor, "type"));
                        }

                        if (!isNull(cursor, "promotionCouponUid")) {
                            promotionProductDiscountDto.getPromotionCoupon().setUid(getLong(cursor, "promotionCouponUid"));
                        }

                        if (!isNull(cursor, "shoppingCardRuleUid")) {
                            promotionProductDiscountDto.getShoppingCardRule().setUid(getLong(cursor, "shoppingCardRuleUid"));
                        }

                        // The rule goes into the list and the map together, so the two always hold
                        // the same rules.
                        rules.add(promotionProductDiscountDto);
                        promotionProductDiscountDtoMap.put(promotionRuleUid, promotionProductDiscountDto);
                    }

                    // Every row yields one item, so a rule has exactly as many items as it has
                    // joined rows.
                    ProductDiscountItem item = new ProductDiscountItem();

                    if (!isNull(cursor, "productUid")) {
                        item.setProductUid(getLong(cursor, "productUid"));
                    }

                    if (!isNull(cursor, "discount")) {
                        item.setDiscount(new BigDecimal(getString(cursor, "discount")));
                    }

                    if (!isNull(cursor, "discountPrice")) {
                        item.setDiscountPrice(new BigDecimal(getString(cursor, "discountPrice")));
                    }

                    if (!isNull(cursor, "discountType")) {
                        item.setDiscountType(getInt(cursor, "discountType"));
                    }

                    if (!isNull(cursor, "promotionProductSelectionRuleUid")) {
                        item.setPromotionProductSelectionRuleUid(getLong(cursor, "promotionProductSelectionRuleUid"));
                    }

                    // Items arrive here in order of discount, highest first, as set by the order
                    // by.
                    promotionProductDiscountDto.addProductDiscountItem(item);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed only after all rows have been grouped.
            cursor.close();
        }

        // A null cursor or an empty result returns an empty list.
        return rules;
    }
}
