/*
 * Loads shopping card rules, optionally limited to one uid, joined with the promotion rule that
 * points at each card rule. Each result row becomes a ShoppingCardRule. Its own fields, and the
 * fields of its nested promotion rule, are set only where the value is not null.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.ShoppingCardRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShoppingCardRuleDao extends PromotionQueryBase {

    public List<ShoppingCardRule> loadShoppingCardRules(Integer ruleType, Date searchDate, Long uid){
        List<ShoppingCardRule> lstShoppingCardRules = new ArrayList<ShoppingCardRule>();

        String sql = "";
        sql += "select sr.* " ;
        // The promotion rule columns are aliased so that pr.uid and pr.name do not clash with the
        // card rule's uid and name. The reads of uid and name below therefore get the card rule's
        // values.
        sql += ",pr.uid as promotionRuleUid,pr.useType as promotionRuleUseType,pr.name as promotionRuleName,pr.type as promotionRuleType ";
        // A left join keeps card rules that have no promotion rule, with the promotion columns
        // null. A card rule linked by several promotion rules produces one row, and so one
        // ShoppingCardRule, per link.
        sql += "from shoppingcardrule sr left join promotionrule pr on sr.uid = pr.shoppingCardRuleUid ";

        List<String> lstWhereArgs = new ArrayList<String>();
        // With a null uid no where clause is added, and every card rule is returned.
        if (uid != null){
            sql += "where sr.uid = ? ";
            lstWhereArgs.add(uid.toString());
        }

        Cursor cursor = getDatabase().rawQuery(sql, lstWhereArgs.toArray(new String[lstWhereArgs.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ShoppingCardRule shoppingCardRule = new ShoppingCardRule();

                    if (!isNull(cursor, "uid"))
                        shoppingCardRule.setUid(getLong(cursor, "uid"));

                    if (!isNull(cursor, "name"))
                        shoppingCardRule.setName(getString(cursor, "name"));

                    if (!isNull(cursor, "durationInDays"))
                        shoppingCardRule.setDurationInDays(getInt(cursor, "durationInDays"));

                    if (!isNull(cursor, "enable"))
                        shoppingCardRule.setEnable(getInt(cursor, "enable"));

                    if (!isNull(cursor, "payLimit"))
                        shoppingCardRule.setPayLimit(new BigDecimal(getString(cursor, "payLimit")));

                    if (!isNull(cursor, "promotionRuleUid"))
                        shoppingCardRule.getPromotionRule().setUid(getLong(cursor, "promotionRuleUid"));

                    if (!isNull(cursor, "promotionRuleType"))
                        shoppingCardRule.getPromotionRule().setType(getString(cursor,"promotionRuleType"));

                    if (!isNull(cursor, "promotionRuleName"))
                        shoppingCardRule.getPromotionRule().setName(getString(cursor,"promotionRuleName"));

                    if (!isNull(cursor, "promotionRuleUseType"))
                        shoppingCardRule.getPromotionRule().setUseType(getInt(cursor,"promotionRuleUseType"));

                    lstShoppingCardRules.add(shoppingCardRule);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return lstShoppingCardRules;

    }

}
