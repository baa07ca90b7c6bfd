/*
 * Loads stackable rules, each with the uids of the promotion rules it groups, from a join of the
 * rule and item tables matched on both user id and stackable rule uid. Rows are folded by rule
 * uid: the name comes from a rule's first row, and every row adds one promotion rule uid.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.StackableRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StackableRuleDao extends PromotionQueryBase {
    public List<StackableRule> loadStackableRules(Integer userId){

        List<StackableRule> result = new ArrayList<StackableRule>();
        Map<Long,StackableRule> rulesByUid = new HashMap<Long, StackableRule>();
        // The inner join leaves out stackable rules that have no item rows.
        String sql = "select r.uid,r.name,ri.promotionRuleUid from promotionstackablerule r join promotionstackableruleitem ri on r.userId = ri.userId and r.uid = ri.stackableRuleUid ";
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = getLong(cursor,"uid");
                    StackableRule item = rulesByUid.get(uid);
                    if(item == null)
                    {
                        item = new StackableRule();
                        item.setUid(uid);
                        item.setName(getString(cursor,"name"));
                        rulesByUid.put(uid,item);
                        result.add(item);
                    }
                    // This runs for every row, first included, so a rule with two item rows
                    // receives two promotion rule uids.
                    item.getPromotionRuleUids().add(getLong(cursor,"promotionRuleUid"));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return  result;
    }
}
