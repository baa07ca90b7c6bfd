/*
 * Two lookups for combo promotions. findComboGroups loads enabled combo-group rules into
 * BundleDiscount items and stores each group uid as the item's sequence. findComboProducts takes
 * such a group uid and loads that group's products as StepPrice details. Products in the same
 * option package go under one shared PromotionItem, and each product without a package gets an
 * item of its own.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.BundleDiscount;
import app.checkout.promotion.PromotionItem;
import app.checkout.promotion.StepPrice;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PromotionComboQuery extends CursorDao {
    /**
     * groupId must not be null, because toString on null throws NullPointerException.
     */
    public List<PromotionItem> findComboProducts(Integer enterprise, Long groupId) {

        // The left join keeps products that have no option package; their package columns then
        // read as NULL.
        String sql = "select pc.productUid, pc.productQuantity, pc.additionMoney, pop.optionQuantity as packageOptionQuantity, pop.uid as packageUid "
                + "from promotioncombo pc left join promotionoptionpackage pop on pc.promotionOptionPackageUid = pop.uid ";
        sql += "where pc.promotionComboGroupUid = ? ";

        List<String> params = new ArrayList<>();
        params.add(groupId.toString());

        Cursor cursor = this.getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        List<PromotionItem> comboItems = new ArrayList<>();

        // The map finds the entry already built for a package uid, so later rows join it. The list
        // keeps entries in the order they were first seen.
        HashMap<Long, PromotionItem> combos = new HashMap<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PromotionItem combo;

                    // rows of the same option package share one entry; rows without a package get their own
                    long packageId = !isColumnNull(cursor, "packageUid") ? readLong(cursor, "packageUid") : 0;
                    // Example rows (p1, package 7), (p2, package 7) and (p3, none) give two
                    // entries: package 7 holding p1 and p2, then one with serial 0 holding p3. Two
                    // rows without a package give two separate serial-0 entries, and a uid of 0 or
                    // below counts as no package.
                    if (packageId > 0) {
                        combo = combos.get(packageId);
                        if (combo == null) {
                            combo = new PromotionItem();
                            combo.setSerial(packageId);
                            if (!isColumnNull(cursor, "packageOptionQuantity")) {
                                // The option quantity is read only from the first row of each
                                // package; later rows of the same package do not change it.
                                combo.setTotalAmount(new BigDecimal(readString(cursor, "packageOptionQuantity")));
                            }

                            combos.put(packageId, combo);
                            comboItems.add(combo);
                        }
                    } else {
                        combo = new PromotionItem();
                        combo.setSerial(packageId);
                        // A product outside any package is treated as a choice of one.
                        combo.setTotalAmount(BigDecimal.ONE);
                        comboItems.add(combo);
                    }

                    StepPrice item = new StepPrice();
                    // extraLong carries the package uid, or 0 when there is none, so each detail
                    // can be matched to its entry.
                    item.setExtraLong(packageId);

                    if (!isColumnNull(cursor, "productUid")) {
                        item.setSerial(readLong(cursor, "productUid"));
                    }

                    if (!isColumnNull(cursor, "productQuantity")) {
                        // productQuantity is stored as the price and additionMoney as the
                        // adjustment, both parsed from text.
                        item.setPrice(new BigDecimal(readString(cursor, "productQuantity")));
                    }

                    if (!isColumnNull(cursor, "additionMoney")) {
                        item.setAdjust(new BigDecimal(readString(cursor, "additionMoney")));
                    }

                    combo.getDetails().add(item);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // An empty list is returned when the group has no products or the cursor is null.
        return comboItems;
    }

    public List<BundleDiscount> findComboGroups(Integer enterprise, Date when, Long couponId) {
        String sql = "select pcg.promotionRuleUid,pcg.uid as promotionComboGroupUid,pcg.comboPrice,pcg.comboName "
                + ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes "
                + "from promotionrule pr inner join promotionComboGroup pcg on pr.uid = pcg.promotionRuleUid ";
        // Uses the same enable and exact-type filter as the other rule queries, here for
        // 'promotioncombo'.
        sql += "where pr.type like 'promotioncombo' and pr.`enable` = 1 ";

        List<String> params = new ArrayList<>();

        // Both placeholders get the same moment, so only groups whose rule period covers it are
        // kept.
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

        // The most expensive combo group comes first.
        sql += "order by pcg.comboPrice desc";

        Cursor cursor = this.getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        List<BundleDiscount> items = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    BundleDiscount item = new BundleDiscount();
                    // The group uid is the one column read without a null check. It is the id that
                    // findComboProducts filters on.
                    item.setSequence(readLong(cursor, "promotionComboGroupUid"));

                    if (!isColumnNull(cursor, "comboPrice")) {
                        item.setAmount(new BigDecimal(readString(cursor, "comboPrice")));
                    }

                    if (!isColumnNull(cursor, "comboName")) {
                        item.setExtraText(readString(cursor, "comboName"));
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

                    if (!isColumnNull(cursor, "paymethods"))
                        item.getProductInfo().setCategory(readString(cursor, "paymethods"));

                    // This query does not select enjoyCustomerDiscount, so the product info's
                    // enabled flag is never set here.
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
            cursor.close();
        }
        return items;
    }
}
