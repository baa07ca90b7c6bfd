/*
 * Reads every row of the settlement rule table into DiscountModelRef objects in cursor order. It
 * copies uid, discount name and discount type only when each column is non-null.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.DiscountModelRef;

import java.util.ArrayList;
import java.util.List;

public class SettlementRuleLoader extends CursorDao {

    public List<DiscountModelRef> querySettlementRules() {
        String sql = "select s.* from settlementrule as s";
        // The query has no placeholders, so an empty argument array is passed. A null cursor
        // leaves the list empty.
        Cursor cursor = getDatabase().rawQuery(sql,new String[]{});
        List<DiscountModelRef> refs = new ArrayList<>();
        if (cursor != null){
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DiscountModelRef ref = new DiscountModelRef();
                    if(!isColumnNull(cursor,"uid"))
                        ref.setModelId(readLong(cursor,"uid"));
                    if(!isColumnNull(cursor,"discountName"))
                        ref.setExtraCode(readString(cursor,"discountName"));
                    if(!isColumnNull(cursor,"discountType"))
                        ref.setModelTypeCode(readString(cursor,"discountType"));
                    refs.add(ref);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return refs;
    }
}
