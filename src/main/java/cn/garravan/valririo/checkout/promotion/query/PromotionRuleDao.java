/*
 * Fetches one enabled promotion rule by uid, filling only its uid, type, name and use type, and
 * returns null when no enabled rule has that uid.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.PromotionRule;

import java.util.ArrayList;
import java.util.List;

public class PromotionRuleDao extends PromotionQueryBase {

    public PromotionRule queryRuleByUid(Integer sort, long uid) {
        // Each column is aliased with a promotionRule prefix, and those aliases are the names read
        // back below.
        String buildSql = "select pr.uid as promotionRuleUid,pr.useType as promotionRuleUseType,pr.name as promotionRuleName,pr.type as promotionRuleType ";
        buildSql += "from promotionrule pr ";
        buildSql += "where pr.enable = 1 and pr.uid = ? ";
        List<String> condValues = new ArrayList<>();
        // The uid is bound as its decimal text because rawQuery takes string arguments.
        condValues.add(String.valueOf(uid));

        Cursor cursor = getDatabase().rawQuery(buildSql, condValues.toArray(new String[condValues.size()]));
        PromotionRule promotionRule = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Each row builds a fresh rule that replaces the previous one, so if several rows
                // matched, the last one is returned.
                while (!cursor.isAfterLast()) {

                    promotionRule = new PromotionRule();

                    if (!isNull(cursor, "promotionRuleUid")) {
                        promotionRule.setUid(getLong(cursor, "promotionRuleUid"));
                    }
                    if (!isNull(cursor, "promotionRuleType")) {
                        promotionRule.setType(getString(cursor, "promotionRuleType"));
                    }
                    if (!isNull(cursor, "promotionRuleName")) {
                        promotionRule.setName(getString(cursor, "promotionRuleName"));
                    }
                    if (!isNull(cursor, "promotionRuleUseType")) {
                        promotionRule.setUseType(getInt(cursor, "promotionRuleUseType"));
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return promotionRule;
    }

}
