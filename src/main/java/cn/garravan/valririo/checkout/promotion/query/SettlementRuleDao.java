/*
 * Reads all settlement rule selections, highest priority first, and maps each row to a
 * DiscountInfo2, leaving a field unset where its column is null. An empty table gives an empty
 * list.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.DiscountInfo2;

import java.util.ArrayList;
import java.util.List;

public class SettlementRuleDao extends PromotionQueryBase {

    /**
     * 获取结算配置
     */
    public List<DiscountInfo2> loadSettlementRules(){

        List<DiscountInfo2> lstSettlementRules = new ArrayList<DiscountInfo2>();

        // The descending priority order becomes the order of the returned list. Rows with equal
        // priority come back in whatever order the database returns them.
        String sql = "select s.* from settlementruleselect as s order by s.priority desc";

        // An empty argument array is passed because the statement has no placeholders.
        Cursor cursor = getDatabase().rawQuery(sql, new String[0]);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DiscountInfo2 settlementSelect = new DiscountInfo2();

                    if (!isNull(cursor, "uid"))
                        settlementSelect.setUid(getLong(cursor, "uid"));

                    if (!isNull(cursor, "priority"))
                        settlementSelect.setPriority(getInt(cursor, "priority"));

                    if (!isNull(cursor, "discountName"))
                        settlementSelect.setDiscountName(getString(cursor, "discountName"));

                    if (!isNull(cursor, "discountType"))
                        settlementSelect.setDiscountType(getString(cursor, "discountType"));

                    if (!isNull(cursor, "promotionRuleName"))
                        settlementSelect.setPromotionRuleName(getString(cursor, "promotionRuleName"));

                    if (!isNull(cursor, "promotionRuleUid"))
                        settlementSelect.setPromotionRuleUid(getLong(cursor, "promotionRuleUid"));

                    // Every row is added, even one whose mapped columns are all null.
                    lstSettlementRules.add(settlementSelect);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return lstSettlementRules;
    }
}
