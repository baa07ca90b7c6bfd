/*
 * Reads every settlement selection rule into DiscountModelSpec objects, highest priority first.
 * Each column (uid, priority, names, type, promotion rule uid) is copied only when non-null.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.DiscountModelSpec;

import java.util.ArrayList;
import java.util.List;

public class SettlementSelectRuleLoader extends CursorDao {

    public List<DiscountModelSpec> querySettlementSelectRules() {
        // Descending priority puts the highest first; SQL leaves the order of equal priorities
        // unspecified.
        String sql = "select s.* from settlementruleselect as s order by s.priority desc";
        Cursor cursor = getDatabase().rawQuery(sql,new String[]{});
        List<DiscountModelSpec> specs = new ArrayList<>();
        if (cursor != null){
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DiscountModelSpec spec = new DiscountModelSpec();
                    if(!isColumnNull(cursor,"uid"))
                        spec.setExtraValue(readLong(cursor,"uid"));
                    if(!isColumnNull(cursor,"priority"))
                        spec.setExtraNumber(readInt(cursor,"priority"));
                    if(!isColumnNull(cursor,"discountName"))
                        spec.setExtraText(readString(cursor,"discountName"));
                    if(!isColumnNull(cursor,"discountType"))
                        spec.setTypeCode(readString(cursor,"discountType"));
                    if(!isColumnNull(cursor,"promotionRuleName"))
                        spec.setLabel(readString(cursor,"promotionRuleName"));
                    // The promotion rule uid is stored in the spec's sort order field.
                    if(!isColumnNull(cursor,"promotionRuleUid"))
                        spec.setSortOrder(readLong(cursor,"promotionRuleUid"));
                    specs.add(spec);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return specs;
    }
}
