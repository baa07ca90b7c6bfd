/*
 * Loads product-redemption promotion rules in two passes. The first query reads each redemption
 * group together with its promotion rule columns. A second query then fetches the products of all
 * those groups at once, and the group uids link its rows back to their groups. In the second pass,
 * product rows that share an option package fold into one ComboItem per group, while rows without
 * a package each stand alone with a quantity of one.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.ComboItem;
import cn.garravan.valririo.checkout.discount.request.OptionPackageItem;
import cn.garravan.valririo.checkout.discount.request.PromotionLimitRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PromotionRedemptionDao extends PromotionQueryBase {
    /**
     * A null time skips the active-window filter and a null couponRef skips the coupon filter.
     * userId is only passed on to the item query.
     */
    public List<PromotionLimitRule> loadRedemptionRules(Integer userId,Date time,Long couponRef)
    {
        StringBuilder sql = new StringBuilder();
        sql.append("select ppr.requireTotalAmount, ppr.redemptionPrice, ppr.promotionRuleUid, ppr.uid, ppr.promotionProductSelectionRuleUid, ppr.limitTimes, ppr.isWholeMulti ");
        sql.append(",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.enjoyCustomerDiscount,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes,pr.type ");
        // The inner join drops rules that have no redemption group, and a rule with several groups
        // yields one row and one PromotionLimitRule per group.
        sql.append("from promotionrule pr inner join promotionproductredemptiongroup ppr on pr.uid = ppr.promotionRuleUid ");
        sql.append("where pr.type in ('PromotionProductRedemption') and pr.`enable` = 1 ");
        //传入时间则加入条件判断
        List<String> param = new ArrayList<String>();
        if(time != null)
        {
            // Both placeholders take the same formatted time, so a rule qualifies when it has
            // started by then and has not yet ended.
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
        // The descending sort puts the group with the highest required total first, and the result
        // list keeps that order. For example, thresholds of 50 and 100 come back as 100 then 50.
        sql.append("order by ppr.requireTotalAmount desc ");
        Cursor cursor = getDatabase().rawQuery(sql.toString(), param.toArray(new String[param.size()]));
        List<PromotionLimitRule> result = new ArrayList<PromotionLimitRule>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PromotionLimitRule item = new PromotionLimitRule();
                    // This uid is the redemption group's uid, not the promotion rule's. It is the
                    // key later used to match the maps returned by loadRedemptionGroupItems.
                    item.setUid(getLong(cursor, "uid"));
                    if (!isNull(cursor, "requireTotalAmount")) {
                        item.setRequireTotalAmount(new BigDecimal(getString(cursor, "requireTotalAmount")));
                    }
                    if (!isNull(cursor, "redemptionPrice")) {
                        item.setRedemptionPrice(new BigDecimal(getString(cursor, "redemptionPrice")));
                    }
                    if (!isNull(cursor, "promotionProductSelectionRuleUid")) {
                        item.setPromotionProductSelectionRuleUid(getLong(cursor, "promotionProductSelectionRuleUid"));
                    }
                    if (!isNull(cursor, "limitTimes")) {
                        item.setLimitTimes(getInt(cursor, "limitTimes"));
                    }
                    if (!isNull(cursor, "isWholeMulti")) {
                        // A stored 1 in isWholeMulti marks the group as stackable; any other
                        // non-null value sets stackable to false.
                        item.setStackable(getInt(cursor, "isWholeMulti") == 1);
                    }

                    if (!isNull(cursor, "promotionRuleUid")) {
                        item.getPromotionRule().setUid(getLong(cursor, "promotionRuleUid"));
                    }

                    if (!isNull(cursor, "useType")) {
                        item.getPromotionRule().setUseType(getInt(cursor, "useType"));
                    }
                    if (!isNull(cursor, "forCustomer")) {
                        item.getPromotionRule().setForCustomer(getInt(cursor, "forCustomer"));
                    }
                    if (!isNull(cursor, "cronExpression")) {
                        item.getPromotionRule().setCronExpression(getString(cursor, "cronExpression"));
                    }
                    if (!isNull(cursor, "startDateTime")) {
                        item.getPromotionRule().setStartDateTime(getDate(cursor, "startDateTime"));
                    }
                    if (!isNull(cursor, "endDateTime")) {
                        item.getPromotionRule().setEndDateTime(getDate(cursor, "endDateTime"));
                    }
                    if (!isNull(cursor, "excludeDateTime")) {
                        item.getPromotionRule().setExcludeDateTime(getString(cursor, "excludeDateTime"));
                    }
                    if (!isNull(cursor, "name")) {
                        item.getPromotionRule().setName(getString(cursor, "name"));
                    }
                    if (!isNull(cursor, "enjoyCustomerDiscount")) {
                        item.getPromotionRule().setEnjoyCustomerDiscount(getInt(cursor, "EnjoyCustomerDiscount") == 1);
                    }
                    if (!isNull(cursor, "paymethods")) {
                        item.getPromotionRule().setPaymethods(getString(cursor, "paymethods"));
                    }
                    if (!isNull(cursor, "modes")) {
                        // Splits the comma-separated modes text into a fixed-size list.
                        item.getPromotionRule().setModes(Arrays.asList(getString(cursor, "modes").split(",")));
                    }
                    if (!isNull(cursor, "type")) {
                        item.getPromotionRule().setType(getString(cursor, "type"));
                    }
                    if (!isNull(cursor, "promotionCouponUid")) {
                        item.getPromotionCoupon().setUid(getLong(cursor, "promotionCouponUid"));
                    }
                    if (!isNull(cursor, "shoppingCardRuleUid")) {
                        item.getShoppingCardRule().setUid(getLong(cursor, "shoppingCardRuleUid"));
                    }
                    result.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // The second query runs only when at least one group was found, which also keeps its IN
        // list from being empty.
        if(result.size() > 0)
        {
            List<Long> ruleRefList = new ArrayList<Long>();
            for(PromotionLimitRule item : result)
            {
                ruleRefList.add(item.getUid());
            }

            Map<Long, List<ComboItem>> groupItemMap = loadRedemptionGroupItems(userId,ruleRefList);
            for(PromotionLimitRule item : result)
            {
                // Groups with no matching item rows get no map entry and keep whatever item list
                // the object started with.
                List<ComboItem> groupItemList = groupItemMap.get(item.getUid());
                if(groupItemList != null)
                {
                    item.setItems(groupItemList);
                }
            }
        }

        return  result;
    }

    /**
     * Returns a map from redemption group uid to that group's combo items. One placeholder is
     * built per uid, so the list must hold at least one entry. The inner join with the option
     * package table means only products linked to a package row are returned.
     */
    public Map<Long, List<ComboItem>> loadRedemptionGroupItems(Integer userId,List<Long> groupRefArray)
    {
        StringBuilder sql = new StringBuilder();
        sql.append("select pn.promotionProductRedemptionGroupUid, pn.uid,pn.productUid, pop.optionQuantity as packageOptionQuantity, pop.uid as packageUid ");
        sql.append("from promotionproductredemptionnew pn inner join promotionoptionpackage pop on pn.promotionOptionPackageUid = pop.uid ");
        sql.append("where pn.promotionProductRedemptionGroupUid in (");
        List<String> param = new ArrayList<String>();
        // For two uids the loop produces ?,?, and cutting the last character then yields in (?,?)
        // once the parenthesis is closed.
        for(Long item : groupRefArray)
        {
            sql.append("?,");
            param.add(item.toString());
        }
        // drop the trailing comma before closing the list
        sql = new StringBuilder(sql.toString().substring(0, sql.toString().length() - 1));
        sql.append(")");

        Cursor cursor = getDatabase().rawQuery(sql.toString(), param.toArray(new String[param.size()]));
        Map<Long, List<ComboItem>> groupItemMap = new HashMap<Long, List<ComboItem>>();
        // groupItemMap is the returned value; comboItemMap only lives for this call, to fold rows
        // of the same package.
        Map<String,ComboItem> comboItemMap = new HashMap<String, ComboItem>();
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ComboItem comboItem = null;
                    // Zero stands for no package: it stays when packageUid is NULL, and any
                    // positive uid takes the shared-package branch below.
                    long optionQuantityPackageRef = 0;
                    if(!isNull(cursor,"packageUid"))
                    {
                        optionQuantityPackageRef = getLong(cursor, "packageUid");
                    }

                    // rows of the same package share one combo item; rows without a package get their own
                    if(optionQuantityPackageRef > 0)
                    {
                        // comboItemMap is keyed by group uid and package uid. A package shared
                        // by several groups gets one combo item in each group, and later rows
                        // of the same group just add their products to it.
                        long groupRef = getLong(cursor, "promotionProductRedemptionGroupUid");
                        String comboKey = groupRef + ":" + optionQuantityPackageRef;
                        comboItem = comboItemMap.get(comboKey);
                        if(comboItem == null)
                        {
                            comboItem = new ComboItem();
                            comboItem.setUid(optionQuantityPackageRef);
                            // The option quantity is taken from the first row of a group and
                            // package pair only; later rows for the same pair do not read it
                            // again.
                            if (!isNull(cursor, "packageOptionQuantity")) {
                                comboItem.setOptionQuantity(new BigDecimal(getString(cursor, "packageOptionQuantity")));
                            }
                            comboItemMap.put(comboKey,comboItem);
                            List<ComboItem> list = groupItemMap.get(groupRef);
                            if(list == null)
                            {
                                list = new ArrayList<ComboItem>();
                                groupItemMap.put(groupRef, list);
                            }
                            list.add(comboItem);
                        }
                    }
                    else
                    {
                        // Each package-less row becomes its own ComboItem with uid 0 and an option
                        // quantity of one, so two such rows in one group give two separate combo
                        // items.
                        comboItem = new ComboItem();
                        comboItem.setUid(optionQuantityPackageRef);
                        comboItem.setOptionQuantity(BigDecimal.ONE);
                        long groupRef = getLong(cursor, "promotionProductRedemptionGroupUid");
                        List<ComboItem> list = groupItemMap.get(groupRef);
                        if(list == null)
                        {
                            list = new ArrayList<ComboItem>();
                            groupItemMap.put(groupRef, list);
                        }
                        list.add(comboItem);
                    }

                    // Every row, whichever branch built or found the combo item, adds exactly one
                    // OptionPackageItem recording the package uid (0 when none) and the product.
                    OptionPackageItem optionItem = new OptionPackageItem();
                    optionItem.setPromotionOptionPackageUid(optionQuantityPackageRef);
                    if(!isNull(cursor,"uid"))
                    {
                        optionItem.setUid(getLong(cursor,"uid"));
                    }
                    if(!isNull(cursor,"productUid"))
                    {
                        optionItem.setProductUid(getLong(cursor,"productUid"));
                    }
                    comboItem.getOptionPackageItems().add(optionItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return  groupItemMap;
    }
}
