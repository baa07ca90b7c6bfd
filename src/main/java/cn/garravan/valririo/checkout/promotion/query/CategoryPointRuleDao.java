/*
 * Looks up the customer category point rule for one category uid and maps it to a
 * CategoryPointRule. It returns null when no row matches or the cursor is null.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.CategoryPointRule;

import java.math.BigDecimal;

public class CategoryPointRuleDao extends PromotionQueryBase {

    public CategoryPointRule findByCategoryUid(long category) {

        String sql = "select * from customercategorypointrule where categoryUid = ?";

        // The uid is bound as a string argument to the single placeholder instead of being written
        // into the SQL text.
        String[] selectionArgs = new String[] { String.valueOf(category) };
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        CategoryPointRule categoryPointRule = new CategoryPointRule();

                        if (!isNull(cursor, "birthdayMultiple"))
                            categoryPointRule.setBirthdayMultiple(new BigDecimal(getString(cursor, "birthdayMultiple")));

                        if (!isNull(cursor, "CategoryUid"))
                            categoryPointRule.setCategoryUid(getLong(cursor, "CategoryUid"));

                        if (!isNull(cursor, "NomalMultiple"))
                            categoryPointRule.setNomalMultiple(new BigDecimal(getString(cursor, "NomalMultiple")));

                        if (!isNull(cursor, "dayRange"))
                            categoryPointRule.setDayRange(getInt(cursor, "dayRange"));

                        // Returning inside the loop means only the first matching row is mapped.
                        // The finally block still closes the cursor before the value reaches the
                        // caller.
                        return categoryPointRule;
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return null;

    }
}
