/*
 * Loads enabled combo-type promotion rules, one result per combo group, and fills each with its
 * option packages and products. queryCombos runs a filtered join of promotion rules and combo
 * groups and maps each row into a ComboPromotion. It then collects the group uids and passes them
 * to loadComboOptions, which fetches all of their rows in a single IN query. loadComboOptions
 * returns a map from group uid to that group's ComboItem list, and queryCombos attaches each list
 * back by uid. Both methods read columns through the case-insensitive helpers and the shared
 * database of PromotionQueryBase.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.ComboItem;
import cn.garravan.valririo.checkout.discount.request.ComboProduct;
import cn.garravan.valririo.checkout.discount.request.ComboPromotion;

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
 * 类描述：查询组合活动规则
 */
public class PromotionComboQuery extends PromotionQueryBase {
    /**
     * Each row is one combo group, so a rule with three groups yields three ComboPromotion objects
     * carrying the same rule fields. A null now or couponUid drops that filter entirely; with both
     * null, every enabled combo group is returned.
     */
    public List<ComboPromotion> queryCombos(Integer discountContextID, Date now, Long couponUid) {
        List<ComboPromotion> comboPromotions = new ArrayList<>();
        //查询活动规则组合
        String sql = "";
        sql += "select pcg.promotionRuleUid,pcg.uid as promotionComboGroupUid,pcg.comboPrice,pcg.comboName,pcg.thirdPartySkuCode ";
        sql += ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods,pr.modes,pr.type ";
        sql += "from promotionrule pr inner join promotionComboGroup pcg on pr.uid = pcg.promotionRuleUid ";
        sql += "where pr.type in ('PromotionCombo') and pr.`enable` = 1 ";
        List<String> argsList = new ArrayList<>();
        // The same formatted instant is bound to both placeholders, so a rule passes only when its
        // start is at or before this string and its end is at or after it. With pattern S, 250 ms
        // prints as 250 and 5 ms as 5.
        if (now != null) {
            sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
            String dateString = df.format(now);
            argsList.add(dateString);
            argsList.add(dateString);
        }
        if (couponUid != null) {
            sql += "and pr.promotionCouponUid = ? ";
            argsList.add(couponUid.toString());
        }
        // Highest comboPrice comes first; the later steps keep this order because they only change
        // the objects already in the list.
        sql+="order by pcg.comboPrice desc";
        Cursor cursor = getDatabase().rawQuery(sql, argsList.toArray(new String[argsList.size()]));

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ComboPromotion comboPromotion = new ComboPromotion();
                    // The object's uid is the combo group uid, not the rule uid; loadComboOptions
                    // keys its map by this value.
                    comboPromotion.setUid(this.getLong(cursor, "promotionComboGroupUid"));
                    if (!this.isNull(cursor, "comboPrice")) {
                        // The value is read as text so BigDecimal keeps the stored digits, e.g.
                        // 12.50 stays at scale 2; non-numeric text throws NumberFormatException.
                        comboPromotion.setComboPrice(new BigDecimal(this.getString(cursor, "comboPrice")));
                    }
                    if (!this.isNull(cursor, "comboName")) {
                        comboPromotion.setComboName(this.getString(cursor, "comboName"));
                    }
                    if (!this.isNull(cursor, "thirdPartySkuCode")) {
                        comboPromotion.setThirdPartySkuCode(this.getString(cursor, "thirdPartySkuCode"));
                    }
                    if (!this.isNull(cursor, "promotionRuleUid")) {
                        comboPromotion.getPromotionRule().setUid(this.getLong(cursor, "promotionRuleUid"));
                    }
                    if (!this.isNull(cursor, "useType")) {
                        comboPromotion.getPromotionRule().setUseType(this.getInt(cursor, "useType"));
                    }
                    if (!this.isNull(cursor, "forCustomer")) {
                        comboPromotion.getPromotionRule().setForCustomer(this.getInt(cursor, "forCustomer"));
                    }
                    if (!this.isNull(cursor, "cronExpression")) {
                        comboPromotion.getPromotionRule().setCronExpression(this.getString(cursor, "cronExpression"));
                    }
                    // The SQL selects this column as startdatetime in lower case; getColumnIndex
                    // matches names ignoring case, so this lookup still finds it.
                    if (!this.isNull(cursor, "startDateTime")) {
                        comboPromotion.getPromotionRule().setStartDateTime(this.getDate(cursor, "startDateTime"));
                    }
                    if (!this.isNull(cursor, "endDateTime")) {
                        comboPromotion.getPromotionRule().setEndDateTime(this.getDate(cursor, "endDateTime"));
                    }
                    if (!this.isNull(cursor, "excludeDateTime")) {
                        comboPromotion.getPromotionRule().setExcludeDateTime(this.getString(cursor, "excludeDateTime"));
                    }
                    if (!this.isNull(cursor, "name")) {
                        comboPromotion.getPromotionRule().setName(this.getString(cursor, "name"));
                    }
                    if (!this.isNull(cursor, "paymethods")) {
                        comboPromotion.getPromotionRule().setPaymethods(this.getString(cursor, "paymethods"));
                    }
                    if (!this.isNull(cursor, "modes")) {
                        // Comma-separated text becomes a fixed-size list, e.g. a,b gives [a, b];
                        // adding to that list later throws UnsupportedOperationException.
                        comboPromotion.getPromotionRule().setModes(Arrays.asList(this.getString(cursor, "modes").split(",")));
                    }
                    if (!this.isNull(cursor, "type")) {
                        comboPromotion.getPromotionRule().setType(this.getString(cursor, "type"));
                    }

                    if (!this.isNull(cursor, "promotionCouponUid")) {
                        comboPromotion.getPromotionCoupon().setUid(this.getLong(cursor, "promotionCouponUid"));
                    }
                    if (!this.isNull(cursor, "shoppingCardRuleUid")) {
                        comboPromotion.getShoppingCardRule().setUid(this.getLong(cursor, "shoppingCardRuleUid"));
                    }
                    comboPromotions.add(comboPromotion);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Returning here means loadComboOptions never receives an empty uid list, and its IN
        // clause needs at least one placeholder.
        if(comboPromotions.size()<=0)
        {
            return comboPromotions;
        }

        List<Long> promotionComboGroupUids =new ArrayList<>();
        for (ComboPromotion comboPromotion:comboPromotions) {
            promotionComboGroupUids.add(comboPromotion.getUid());
        }

        Map<Long,List<ComboItem>> promotionCombos = loadComboOptions(discountContextID,promotionComboGroupUids);

        for (ComboPromotion comboPromotion : comboPromotions) {
            List<ComboItem> comboItems =promotionCombos.get(comboPromotion.getUid());
            // A group with no combo rows keeps whatever item list ComboPromotion starts with.
            if(comboItems!=null)
            {
                comboPromotion.setComboItems(comboItems);
            }
        }

        return comboPromotions;
    }

    /// 加载套餐选项列表。
    public Map<Long,List<ComboItem>> loadComboOptions(Integer discountContextID, List<Long> promotionComboGroupUids) {



        //查询套餐
        String sql = "select pc.productUid, pc.productQuantity, pc.additionMoney, pop.optionQuantity as packageOptionQuantity, pop.uid as packageUid, pc.promotionComboGroupUid ";
        // Expects a non-empty uid list and returns a map from combo group uid to its items; groups
        // with no rows are absent from the map. Rows arrive ordered by package order. The left
        // join keeps combo rows that have no package, and on those rows packageUid and
        // packageOptionQuantity are null.
        sql += "from promotioncombo pc left join promotionoptionpackage pop on pc.promotionOptionPackageUid = pop.uid ";
        sql += "where pc.promotionComboGroupUid in (";
        List<String> paramList = new ArrayList<>();
        // One placeholder is added per uid, then the trailing comma is cut: uids 4 and 9 give in
        // (?,?).
        for (Long display : promotionComboGroupUids) {
            sql += "?,";
            paramList.add(display.toString());
        }
        sql = sql.substring(0, sql.length() - 1);
        sql += ") order by pop.packageOrder asc ";
        Cursor cursor = getDatabase().rawQuery(sql, paramList.toArray(new String[paramList.size()]));
        Map<Long,List<ComboItem>> map = new HashMap<>();
        // This map is shared across all groups in the result and holds one ComboItem per package
        // uid, so every row naming that package appends its product to the same item.
        Map<Long,ComboItem> comboPackages = new HashMap<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long packageUid = this.isNull(cursor, "packageUid") ? 0 : this.getLong(cursor, "packageUid");
                    ComboItem optionItem = null;
                    // Rows for the same package merge: products A and B under package 3 of group 7
                    // build a single item 3 holding both products, and it is added to group 7's
                    // list only when first created.
                    if (packageUid > 0) {
                        optionItem = comboPackages.get(packageUid);
                        if (optionItem == null) {
                            optionItem = new ComboItem();
                            optionItem.setUid(packageUid);
                            if (!this.isNull(cursor, "packageOptionQuantity")) {
                                optionItem.setOptionQuantity(new BigDecimal(this.getString(cursor, "packageOptionQuantity")));
                            }
                            comboPackages.put(packageUid, optionItem);

                            // The group for a package item is taken from the row that first
                            // creates it.
                            long promotionComboGroupUid = this.getLong(cursor, "promotionComboGroupUid");
                            List<ComboItem> optionItems = map.get(promotionComboGroupUid);
                            if (optionItems == null) {
                                optionItems = new ArrayList<>();
                                map.put(promotionComboGroupUid, optionItems);
                            }
                            optionItems.add(optionItem);
                        }
                    } else {
                        // Without a package, each row becomes its own item with uid 0, so two
                        // loose products in one group give two separate items rather than one
                        // merged item.
                        optionItem = new ComboItem();
                        optionItem.setUid(packageUid);
                        optionItem.setOptionQuantity(BigDecimal.ONE); // 如果没有OptionQuantity,视为1
                        long promotionComboGroupUid = this.getLong(cursor, "promotionComboGroupUid");
                        List<ComboItem> optionItems = map.get(promotionComboGroupUid);
                        if (optionItems == null) {
                            optionItems = new ArrayList<>();
                            map.put(promotionComboGroupUid, optionItems);
                        }
                        optionItems.add(optionItem);
                    }

                    // 解析商品信息
                    ComboProduct productItem = new ComboProduct();
                    // Zero here marks a product that sits outside any option package.
                    productItem.setPromotionOptionPackageUid(packageUid);
                    if (!this.isNull(cursor, "productUid")) {
                        productItem.setProductUid(this.getLong(cursor, "productUid"));
                    }
                    if (!this.isNull(cursor, "productQuantity")) {
                        productItem.setProductQuantity(new BigDecimal(this.getString(cursor, "productQuantity")));
                    }
                    if (!this.isNull(cursor, "additionMoney")) {
                        productItem.setAdditionMoney(new BigDecimal(this.getString(cursor, "additionMoney")));
                    }
                    // The product is appended to the item's product list whether the item was just
                    // created or found in comboPackages.
                    optionItem.getComboProducts().add(productItem);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return map;
    }
}
