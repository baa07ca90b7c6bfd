/*
 * Builds a PromotionScope for one product selection rule. The scope holds the rule's include-all
 * mode and one PromotionTarget for each rule item, read through a left join. A null or zero id
 * returns an empty scope without running a query.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.PromotionScope;
import app.checkout.promotion.PromotionTarget;

public class ProductSelectionRuleLoader extends CursorDao {

    public PromotionScope loadSelectionRule(Long id) {
        PromotionScope rule = new PromotionScope();
        // The id is unboxed for the comparison with zero, and null is checked first so unboxing
        // cannot throw.
        if (id != null && id != 0) {
            rule.setScopeId(id);

            // The where clause filters on the rule table's column. A rule with no items therefore
            // still returns its own row, so its mode is set.
            String sql = "select r.uid, r.isIncludeAll, ri.uid as iuid, ri.entityType, ri.entityKey, ri.includeType, ri.`group` " +
                    "from PromotionProductSelectionRule r left join PromotionProductSelectionRuleItem ri on r.uid = ri.productSelectionRuleUid " +
                    "where r.uid = ? ";
            Cursor cursor = getDatabase().rawQuery(sql, new String[]{Long.toString(id)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Every row belongs to the same rule, so setting the mode again on each
                        // row leaves the same value.
                        if (!isColumnNull(cursor, "isIncludeAll")) rule.setMode(readInt(cursor, "isIncludeAll"));

                        // A null iuid marks the single row the left join returns for a rule with
                        // no items; no target is added for it.
                        if (!isColumnNull(cursor, "iuid")) {
                            PromotionTarget item = new PromotionTarget();
                            // entityKey, entityType and includeType are read without null checks.
                            // Only group is optional, and it goes to quantity.
                            item.setTargetId(readLong(cursor, "entityKey"));
                            item.setTargetType(readString(cursor, "entityType"));
                            item.setMode(readInt(cursor, "includeType"));
                            item.discardValue(readLong(cursor, "iuid"));
                            if (!isColumnNull(cursor, "group")) item.setQuantity(readInt(cursor, "group"));
                            rule.getTargets().add(item);
                        }

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }

        return rule;
    }
}
