/*
 * Reads every row of the promotionrulecustomercategory table into a list of LongPair objects. In
 * each pair, first holds the customer category uid and second holds the rule uid.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.LongPair;

import java.util.ArrayList;
import java.util.List;

public class CustomerCategoryLoader extends CursorDao {

    public List<LongPair> loadCustomerCategories() {
        List<LongPair> mappings = new ArrayList<>();

        String sql = "select * from promotionrulecustomercategory";
        Cursor cursor = getDatabase().rawQuery(sql, null);
        // A null cursor or a result with zero rows yields an empty list, not null.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LongPair mapper = new LongPair();
                    mapper.setFirst(readLong(cursor, "CustomerCategoryUid"));
                    // The row's own uid is passed to discardValue. The category-to-rule mapping is
                    // carried only by first and second.
                    mapper.discardValue(readLong(cursor, "uid"));
                    mapper.setSecond(readLong(cursor, "ruleUid"));
                    mappings.add(mapper);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return mappings;
    }
}
