/*
 * Loads every customer category festival point rule row with a raw query and builds one
 * CategoryFestivalPointRule per row, setting only the columns that are not null. The cursor is
 * walked from the first row to the last and closed in a finally block, so it is released even when
 * mapping a row throws.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.CategoryFestivalPointRule;
import cn.garravan.valririo.checkout.util.DateHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CategoryFestivalPointRuleDao extends PromotionQueryBase {

    public List<CategoryFestivalPointRule> loadFestivalPointRules(){
        List<CategoryFestivalPointRule> lstFestivalPointRules = new ArrayList<CategoryFestivalPointRule>();

        String sql = "select * from customercategoryfestivalpointrule";

        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        CategoryFestivalPointRule festivalPointRule = new CategoryFestivalPointRule();

                        if (!isNull(cursor, "CategoryUid"))
                            festivalPointRule.setCategoryUid(getLong(cursor, "CategoryUid"));

                        // Dates are stored as text and parsed with DateHelper. If parsing fails,
                        // the exception is dropped, the date stays unset, and the rule is still
                        // added to the list.
                        if (!isNull(cursor, "BeginDate"))
                            try {
                                festivalPointRule.setBeginDate(DateHelper.parseDate(getString(cursor, "BeginDate")));
                            } catch (ParseException e) {
                            }

                        if (!isNull(cursor, "EndDate"))
                            try {
                                festivalPointRule.setEndDate(DateHelper.parseDate(getString(cursor, "EndDate")));
                            } catch (ParseException e) {
                            }

                        if (!isNull(cursor, "Multiple"))
                            festivalPointRule.setMultiple(new BigDecimal(getString(cursor, "Multiple")));

                        lstFestivalPointRules.add(festivalPointRule);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return lstFestivalPointRules;
    }
}
