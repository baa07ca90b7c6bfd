/*
 * Loads one product selection rule and its items, using a left join of the rule table with its
 * item table keyed by the given rule uid. A null or zero uid returns an empty rule flagged
 * exclusive without querying the database.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.ProductSelectionRule;
import cn.garravan.valririo.checkout.discount.request.SelectionItem;

public class ProductSelectionRuleDao extends PromotionQueryBase {
    public ProductSelectionRule loadProductSelectionRule(Long productSelectionRuleRef){
        ProductSelectionRule rule = new ProductSelectionRule();
        if(productSelectionRuleRef == null || productSelectionRuleRef == 0)
        {
            rule.setExclusive(true);
            return  rule;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select r.uid, r.isIncludeAll, ri.uid as iuid, ri.entityType, ri.entityKey, ri.includeType, ri.`group` ");
        sql.append("from PromotionProductSelectionRule r left join PromotionProductSelectionRuleItem ri on r.uid = ri.productSelectionRuleUid ");
        sql.append("where r.uid = ? ");

        // The uid is bound as a decimal string. When no rule has that uid the cursor is empty, and
        // the returned rule keeps its default field values rather than being null.
        Cursor cursor = getDatabase().rawQuery(sql.toString(), new String[]{Long.toString(productSelectionRuleRef)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Rule columns repeat on every joined row, so uid and isIncludeAll are
                    // overwritten with the same values each time.
                    rule.setUid(getLong(cursor, "uid"));
                    if (!isNull(cursor, "isIncludeAll")) {
                        rule.setIsIncludeAll(getInt(cursor, "isIncludeAll"));
                    }
                    // A null iuid marks the single row the left join produces for a rule that has
                    // no items. That row is skipped, so the items list stays empty.
                    if (!isNull(cursor, "iuid")) {
                        SelectionItem item = new SelectionItem();
                        item.setEntityKey(getLong(cursor, "entityKey"));
                        item.setEntityType(getString(cursor, "entityType"));
                        item.setIncludeType(getInt(cursor, "includeType"));
                        item.setUid(getLong(cursor, "iuid"));
                        if(!isNull(cursor,"group"))
                        {
                            item.setGroup(getInt(cursor,"group"));
                        }
                        rule.getItems().add(item);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return  rule;
    }
}
