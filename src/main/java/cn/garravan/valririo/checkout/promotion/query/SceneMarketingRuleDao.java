/*
 * Loads the scene-marketing time restriction rules active at a given time and attaches to each
 * rule the product selection items whose ruleUid matches its uid. The rules come from one
 * filtered, sorted query, and the items from a read of the whole item table. The two lists are
 * then joined in memory by nested loops.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.ExcludeItem;
import cn.garravan.valririo.checkout.discount.request.TimeRestrictionRule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneMarketingRuleDao extends PromotionQueryBase {

    /**
     * time must not be null, because it is formatted before the query runs.
     */
    public List<TimeRestrictionRule> loadMarketingRules(Date time){

        List<TimeRestrictionRule> result = new ArrayList<TimeRestrictionRule>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
        String dateString = format.format(time);
        // Rules are sorted by marketingType descending, and the result list keeps that order.
        String sql = "select * from scenemarketingrule r where r.enable = 1 and r.startdatetime <= ? and r.enddatetime >= ? ORDER BY marketingType DESC";
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{dateString,dateString});
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        TimeRestrictionRule item = new TimeRestrictionRule();
                        item.setUid(getLong(cursor, "uid"));
                        item.setExcludeDateTime(getString(cursor, "ExcludeDateTime"));
                        item.setCronExpression(getString(cursor, "CronExpression"));
                        item.setUserId(getInt(cursor, "userId"));
                        // isIncludeAll and couponNotAllow keep the object's defaults when their
                        // columns are NULL.
                        if (!isNull(cursor, "isIncludeAll")) {
                            item.setIsIncludeAll(getInt(cursor, "isIncludeAll"));
                        }
                        if (!isNull(cursor, "couponNotAllow")) {
                            item.setCouponNotAllow(getInt(cursor, "couponNotAllow"));
                        }
                        result.add(item);

                        cursor.moveToNext();

                    }
                }
            }finally {
                // The finally block closes this cursor before the item query opens its own, even
                // if mapping a row throws.
                cursor.close();
            }
        }
        // attach each selection item to the rule it belongs to
        List<ExcludeItem> itemList = loadProductSelectionItems(time);
        // Each item is compared against every rule, so the work grows with items times rules. An
        // item whose rule uid matches no active rule is not attached anywhere.
        for(ExcludeItem selItem : itemList)
        {
            for(TimeRestrictionRule item :result)
            {
                if(selItem.getQuantity() == item.getUid())
                {
                    item.getSelectionItems().add(selItem);
                }
            }
        }
        return result;
    }
    private List<ExcludeItem> loadProductSelectionItems(Date time){

        // Every item row is read. Only items whose rule passed the time filter in
        // loadMarketingRules end up attached to a rule.
        String sql = "select * from scenemarketingproductselectionruleitem";
        Cursor cursor = getDatabase().rawQuery(sql, null);
        List<ExcludeItem> result = new ArrayList<ExcludeItem>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ExcludeItem item = new ExcludeItem();
                        item.setEntityKey(getLong(cursor, "EntityKey"));
                        item.setEntityType(getString(cursor, "EntityType"));
                        item.setIncludeType(getInt(cursor, "IncludeType"));
                        // The item's ruleUid is stored in its quantity field, and
                        // loadMarketingRules reads it back from there to find the owning rule.
                        item.setQuantity(getLong(cursor,"ruleUid"));
                        item.setUid(getLong(cursor,"uid"));
                        result.add(item);
                        cursor.moveToNext();
                    }
                }
            }finally {
                cursor.close();
            }
        }
        return result;
    }
}
