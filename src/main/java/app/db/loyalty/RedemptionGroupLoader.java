/*
 * Holds two independent queries. loadRedemptionGroups loads enabled redemption rules joined with
 * their group rows as ProportionalDiscount objects, one per row, with the highest required total
 * first. loadRedemptionPackages loads the products of a single group and gathers them into option
 * packages, keyed by package uid in first-seen order.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.PromotionItem;
import app.checkout.promotion.ProportionalDiscount;
import app.checkout.promotion.SaleRecord;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RedemptionGroupLoader extends CursorDao {

    /**
     * Loads the products of one redemption group, grouped into option packages. groupUid must be
     * non-null, since toString is called on it. Returns packages in the order each package uid is
     * first seen.
     */
    public List<PromotionItem> loadRedemptionPackages(Integer resource, Long groupUid) {
        // The inner join returns only product rows whose package uid matches a
        // promotionoptionpackage row.
        String sql =
                "select pn.uid,pn.productUid, pop.optionQuantity as packageOptionQuantity, pop.uid as packageUid " +
                "from promotionproductredemptionnew pn inner join promotionoptionpackage pop on pn.promotionOptionPackageUid = pop.uid " +
                "where pn.promotionProductRedemptionGroupUid = ? ";
        List<String> params = new ArrayList<>();
        params.add(groupUid.toString());

        Cursor cursor = getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        List<PromotionItem> packages = new ArrayList<>();
        Map<Long, PromotionItem> packageMap = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A null package uid stays 0, which sends the row down the branch for rows
                    // without a package.
                    long packageUid = 0;
                    if (!isColumnNull(cursor, "packageUid")) packageUid = readLong(cursor, "packageUid");

                    // Rows without a package each become their own package with quantity one.
                    PromotionItem productPackage;
                    // For example, rows with package uids 7, 7, 0, 9 give three packages in the
                    // order 7 (two products), 0 (one product), 9 (one product).
                    if (packageUid > 0) {
                        productPackage = packageMap.get(packageUid);
                        if (productPackage == null) {
                            productPackage = new PromotionItem();
                            productPackage.setSerial(packageUid);
                            // A null option quantity leaves the package's default totalAmount.
                            if (!isColumnNull(cursor, "packageOptionQuantity")) productPackage.setTotalAmount(new BigDecimal(readString(cursor, "packageOptionQuantity")));
                            packageMap.put(packageUid, productPackage);
                            packages.add(productPackage);
                        }
                    } else {
                        productPackage = new PromotionItem();
                        // This package is not added to the map, so packages with a uid of 0 or
                        // below are never merged, even when they share a serial.
                        productPackage.setSerial(packageUid);
                        productPackage.setTotalAmount(BigDecimal.ONE);
                        packages.add(productPackage);
                    }

                    SaleRecord productItem = new SaleRecord();
                    // The package uid and the row uid are passed to discardLongValue and
                    // discardValue; the product uid goes to revision.
                    productItem.discardLongValue(packageUid);
                    if (!isColumnNull(cursor, "uid")) productItem.discardValue(readLong(cursor, "uid"));
                    if (!isColumnNull(cursor, "productUid")) productItem.setRevision(readLong(cursor, "productUid"));
                    // The product is added to its package whether the package was just created or
                    // found in the map.
                    productPackage.getAdjustments().add(productItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return packages;
    }

    public List<ProportionalDiscount> loadRedemptionGroups(Integer resource, Date when, Long uid) {
        // This query filters on the same type string as ProductRedemptionLoader but joins the
        // group table, so the rows it returns come from promotionproductredemptiongroup.
        String sql =
                "select ppr.requireTotalAmount, ppr.redemptionPrice, ppr.promotionRuleUid, ppr.uid, ppr.promotionProductSelectionRuleUid " +
                        ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.enjoyCustomerDiscount,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes " +
                        "from promotionrule pr inner join promotionproductredemptiongroup ppr on pr.uid = ppr.promotionRuleUid " +
                        "where pr.type like 'promotionproductredemption' and pr.`enable` = 1 ";
        // When they are used, the date values are bound before the coupon uid, matching the order
        // of the placeholders.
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

        sql += "order by ppr.requireTotalAmount desc ";
        Cursor cursor = getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        List<ProportionalDiscount> rules = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ProportionalDiscount rule = new ProportionalDiscount();
                    // The group row's uid is read without a null check and stored as targetId.
                    rule.setTargetId(readLong(cursor, "uid"));
                    // requireTotalAmount goes to ratio, redemptionPrice to value, and the
                    // selection rule uid to targetGroupId. Each is set only when its column is
                    // non-null.
                    if (!isColumnNull(cursor, "requireTotalAmount")) rule.setRatio(new BigDecimal(readString(cursor, "requireTotalAmount")));
                    if (!isColumnNull(cursor, "redemptionPrice")) rule.setValue(new BigDecimal(readString(cursor, "redemptionPrice")));
                    if (!isColumnNull(cursor, "promotionProductSelectionRuleUid")) rule.setTargetGroupId(readLong(cursor, "promotionProductSelectionRuleUid"));
                    if (!isColumnNull(cursor, "promotionRuleUid")) rule.getProductInfo().setProductId(readLong(cursor, "promotionRuleUid"));
                    if (!isColumnNull(cursor, "useType")) rule.getProductInfo().setType(readInt(cursor, "useType"));
                    if (!isColumnNull(cursor, "forCustomer")) rule.getProductInfo().setStatus(readInt(cursor, "forCustomer"));
                    if (!isColumnNull(cursor, "cronExpression")) rule.getProductInfo().setNote(readString(cursor, "cronExpression"));
                    if (!isColumnNull(cursor, "startDateTime")) rule.getProductInfo().setCreatedDate(readDate(cursor, "startDateTime"));
                    if (!isColumnNull(cursor, "endDateTime")) rule.getProductInfo().setUpdatedDate(readDate(cursor, "endDateTime"));
                    if (!isColumnNull(cursor, "excludeDateTime")) rule.getProductInfo().setUnit(readString(cursor, "excludeDateTime"));
                    if (!isColumnNull(cursor, "name")) rule.getProductInfo().setCode(readString(cursor, "name"));
                    // A stored value of 1 becomes true, and any other non-null value becomes
                    // false.
                    if (!isColumnNull(cursor, "enjoyCustomerDiscount")) rule.getProductInfo().setEnabled(readInt(cursor, "EnjoyCustomerDiscount") == 1);
                    if (!isColumnNull(cursor, "paymethods")) rule.getProductInfo().setCategory(readString(cursor, "paymethods"));
                    // An empty modes string yields a list with one empty entry.
                    if (!isColumnNull(cursor, "modes")) rule.getProductInfo().setTags(Arrays.asList(readString(cursor, "modes").split(",")));
                    if (!isColumnNull(cursor, "promotionCouponUid")) rule.getCoupon().setSequenceNo(readLong(cursor, "promotionCouponUid"));
                    if (!isColumnNull(cursor, "shoppingCardRuleUid")) rule.getPayment().setGroupId(readLong(cursor, "shoppingCardRuleUid"));
                    rules.add(rule);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return rules;
    }
}
