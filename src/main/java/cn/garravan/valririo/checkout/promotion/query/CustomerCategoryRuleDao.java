/*
 * Loads every row of the customer-category promotion table into CustomerCategoryRule objects, one
 * object per row, with no filtering or grouping. Column values are read through the getLong helper
 * inherited from PromotionQueryBase.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule;

import java.util.ArrayList;
import java.util.List;

public class CustomerCategoryRuleDao extends PromotionQueryBase {
    public List<CustomerCategoryRule> loadCustomerCategoryRules(){
        List<CustomerCategoryRule> result = new ArrayList<CustomerCategoryRule>();
        Cursor cursor = getDatabase().rawQuery("select * from promotionrulecustomercategory", null);
        // No selection arguments are bound, so the whole table comes back. An empty table or a
        // null cursor leaves the returned list empty rather than null.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CustomerCategoryRule item = new CustomerCategoryRule();
                    item.setCustomerCategoryUid(getLong(cursor, "CustomerCategoryUid"));
                    item.setUid(getLong(cursor, "uid"));
                    item.setPromotionRuleUid(getLong(cursor,"ruleUid"));
                    result.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return  result;
    }
}
