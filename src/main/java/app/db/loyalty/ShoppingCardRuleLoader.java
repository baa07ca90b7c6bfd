/*
 * Loads shopping card rules, each paired with the promotion rule that references it, into
 * PromotionEntry objects. Card columns fill the entry, and the aliased promotion columns fill its
 * details, each only when non-null.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.PromotionEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShoppingCardRuleLoader extends CursorDao {

    public List<PromotionEntry> queryShoppingCardRules(Integer ruleType, Date checkDate, Long shoppingCardRuleUid) {
        String sql = "select sr.* ";
        sql += (",pr.uid as promotionRuleUid,pr.useType as promotionRuleUseType,pr.name as promotionRuleName,pr.type as promotionRuleType ");
        // The left join keeps card rules that have no promotion, with their promotion columns
        // null. A card referenced by several promotions yields one entry per promotion.
        sql += "from shoppingcardrule sr left join promotionrule pr on sr.uid = pr.shoppingCardRuleUid ";
        List<String> args = new ArrayList<String>();
        // A null uid loads every card rule; otherwise only that uid is loaded.
        if(shoppingCardRuleUid != null){
            sql += "where sr.uid = ? ";
            args.add(shoppingCardRuleUid.toString());
        }
        Cursor cursor = getDatabase().rawQuery(sql, args.toArray(new String[args.size()]));
        List<PromotionEntry> rules = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PromotionEntry rule = new PromotionEntry();
                    rules.add(rule);
                    // uid here is the card rule's uid; the promotion's uid arrives under the
                    // promotionRuleUid alias, so the two do not clash.
                    if(!isColumnNull(cursor,"uid"))
                        rule.setGroupId(readLong(cursor,"uid"));
                    if(!isColumnNull(cursor,"name"))
                        rule.setName(readString(cursor,"name"));
                    if(!isColumnNull(cursor,"durationInDays"))
                        rule.setExtraNumber(readInt(cursor,"durationInDays"));
                    if(!isColumnNull(cursor,"enable"))
                        rule.setExtraIndex(readInt(cursor, "enable"));
                    if(!isColumnNull(cursor,"promotionRuleUid"))
                        rule.getDetails().setProductId(readLong(cursor,"promotionRuleUid"));
                    if(!isColumnNull(cursor,"promotionRuleType"))
                        rule.getDetails().setName(readString(cursor,"promotionRuleType"));
                    if(!isColumnNull(cursor,"promotionRuleName"))
                        rule.getDetails().setCode(readString(cursor,"promotionRuleName"));
                    if(!isColumnNull(cursor,"promotionRuleUseType"))
                        rule.getDetails().setType(readInt(cursor,"promotionRuleUseType"));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return rules;
    }
}
