/*
 * Loads enabled second-item-half-price promotion groups from the local database into ProductSale
 * objects. The query joins rule, group and (left) product rows, so a group appears once per
 * product. Rows are folded by group uid: the first row of a group fills its rule and group fields,
 * and every row with a product uid adds one RecordNumber. Optional date and coupon filters narrow
 * the rules, and a list plus a map keep the groups unique in first-seen order.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.ProductSale;
import app.checkout.promotion.RecordNumber;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PromotionHalfPriceLoader extends CursorDao {
    /**
     * Returns an empty list when nothing matches or the cursor is null.
     */
    public List<ProductSale> queryHalfPriceGroups(Integer groupType, Date checkDate, Long couponUid) {
        String sql = "select pspg.promotionRuleUid,pspg.uid as promotionSecondProductHalfPriceGroupUid,pspg.secondProductDiscount,pspg.limitSameProduct,pspg.promotionProductSelectionRuleUid,psp.productUid ";
        sql += ",pr.cronExpression,pr.excludeDateTime,pr.maxDiscountableQuantity,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.enjoyCustomerDiscount,pr.useType,pr.name,pr.paymethods,pr.modes ";
        sql += "from promotionrule pr inner join promotionsecondproducthalfpricegroup pspg on pspg.promotionRuleUid = pr.uid ";
        sql += "left join promotionsecondproducthalfprice psp on psp.promotionSecondProductHalfPriceGroupUid = pspg.uid ";
        // LIKE without wildcards matches only the whole type string, and SQLite compares it
        // case-insensitively for ASCII.
        sql += "where pr.type like 'promotionsecondproducthalfprice' and pr.`enable` = 1 ";
        List<String> args = new ArrayList<String>();
        if (checkDate != null) {
            // Keeps rules whose window contains checkDate. The same formatted string is bound to
            // both placeholders, in the pattern yyyy-MM-dd HH:mm:ss.S.
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).format(checkDate);
            args.add(date);
            args.add(date);
        }
        if(couponUid != null){
            // Restricts the result to rules tied to one promotion coupon; the uid is bound as
            // text.
            sql += "and pr.promotionCouponUid = ? ";
            args.add(couponUid.toString());
        }

        Cursor cursor = getDatabase().rawQuery(sql,args.toArray(new String[args.size()]));
        List<ProductSale> groups = new ArrayList<>();
        // found gives one ProductSale per group uid, while groups preserves the order in which
        // groups were first seen.
        Map<Long, ProductSale> found = new HashMap<>();
        if (cursor != null) {
            try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The joined rule and group columns repeat on every product row, so only the
                    // first row of each group populates the group.
                    Long productSourceGroupRootUid = readLong(cursor,"promotionSecondProductHalfPriceGroupUid");
                    ProductSale group = found.get(productSourceGroupRootUid);
                    if (group == null) {
                        group = new ProductSale();
                        found.put(productSourceGroupRootUid, group);
                        groups.add(group);
                        group.discardValue(productSourceGroupRootUid);
                        // Each column is read only when non-null, so an absent value leaves the
                        // ProductSale default untouched.
                        if (!isColumnNull(cursor,"maxDiscountableQuantity"))
                            group.setLimit(new BigDecimal(readString(cursor,"maxDiscountableQuantity")));
                        if (!isColumnNull(cursor,"limitSameProduct"))
                            group.setPriority(readInt(cursor,"limitSameProduct"));
                        if (!isColumnNull(cursor,"secondProductDiscount"))
                            group.setUnitPrice(new BigDecimal(readString(cursor,"secondProductDiscount")));
                        if (!isColumnNull(cursor,"promotionProductSelectionRuleUid"))
                            group.setSourceId(readLong(cursor,"promotionProductSelectionRuleUid"));
                        if (!isColumnNull(cursor,"promotionRuleUid"))
                            group.getProductInfo().setProductId(readLong(cursor,"promotionRuleUid"));
                        if (!isColumnNull(cursor,"useType"))
                            group.getProductInfo().setType(readInt(cursor,"useType"));
                        if (!isColumnNull(cursor,"forCustomer"))
                            group.getProductInfo().setStatus(readInt(cursor,"forCustomer"));
                        if (!isColumnNull(cursor,"cronExpression"))
                            group.getProductInfo().setNote(readString(cursor,"cronExpression"));
                        if (!isColumnNull(cursor,"startDateTime"))
                            group.getProductInfo().setCreatedDate(readDate(cursor,"startDateTime"));
                        if (!isColumnNull(cursor,"endDateTime"))
                            group.getProductInfo().setUpdatedDate(readDate(cursor,"endDateTime"));
                        if (!isColumnNull(cursor,"excludeDateTime"))
                            group.getProductInfo().setUnit(readString(cursor,"excludeDateTime"));
                        if (!isColumnNull(cursor,"name"))
                            group.getProductInfo().setCode(readString(cursor,"name"));
                        if (!isColumnNull(cursor,"enjoyCustomerDiscount"))
                            group.getProductInfo().setEnabled(readInt(cursor,"EnjoyCustomerDiscount") == 1);
                        if (!isColumnNull(cursor,"paymethods"))
                            group.getProductInfo().setCategory(readString(cursor,"paymethods"));
                        // The comma-separated modes become the tag list, so "a,b" gives [a, b].
                        if (!isColumnNull(cursor,"modes"))
                            group.getProductInfo().setTags(Arrays.asList(readString(cursor,"modes").split(",")));
                        if(!isColumnNull(cursor, "promotionCouponUid"))
                            group.getCoupon().setSequenceNo(readLong(cursor,"promotionCouponUid"));
                        if(!isColumnNull(cursor, "shoppingCardRuleUid"))
                            group.getPayment().setGroupId(readLong(cursor,"shoppingCardRuleUid"));
                    }
                    // A group with no products still yields one row with a null productUid. The
                    // group is kept, with an empty record list.
                    if (!isColumnNull(cursor,"productUid")) {
                        RecordNumber target = new RecordNumber();
                        target.setNumber(readLong(cursor,"productUid"));
                        group.getRecordNumbers().add(target);
                    }
                    cursor.moveToNext();
                }
            }
            } finally {
                // The finally block closes the cursor even if a read throws.
                cursor.close();
            }
        }
        return groups;
    }
}
