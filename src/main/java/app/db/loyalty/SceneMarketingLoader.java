/*
 * Loads scene-marketing rules active at a date and attaches their product selection items.
 * queryMarketingRules reads the matching rules first, then every selection item. It attaches each
 * item to each rule whose uid equals the item's rule uid. Items whose rule uid matches no loaded
 * rule are left out of the result.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.ProductScope;
import app.checkout.promotion.ProductTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneMarketingLoader extends CursorDao {

    /**
     * Reads every row of the selection item table without any filter. Each row becomes one target,
     * carrying its entity key, entity type, include type, rule uid and own uid.
     */
    private List<ProductTarget> queryProductSelectionItems(Date date) {
        List<ProductTarget> targets = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("select * from scenemarketingproductselectionruleitem", null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ProductTarget target = new ProductTarget();
                        target.setProductId(readLong(cursor,"EntityKey"));
                        target.setTargetType(readString(cursor,"EntityType"));
                        target.setMode(readInt(cursor,"IncludeType"));
                        target.setTargetId(readLong(cursor,"ruleUid"));
                        target.discardValue(readLong(cursor,"uid"));
                        targets.add(target);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return targets;
    }

    public List<ProductScope> queryMarketingRules(Date date){
        List<ProductScope> scopes = new ArrayList<>();
        String queryDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).format(date);
        // The same formatted date is bound to both bounds, and rules come back by descending
        // marketing type. That order is kept in the returned list.
        Cursor scopeCursor = getDatabase().rawQuery("select * from scenemarketingrule r where r.enable = 1 and r.startdatetime <= ? and r.enddatetime >= ? ORDER BY marketingType DESC",new String[]{queryDate,queryDate});
        if (scopeCursor != null) {
            try {
                if (scopeCursor.getCount() > 0) {
                    scopeCursor.moveToFirst();
                    while (!scopeCursor.isAfterLast()) {
                        ProductScope scope = new ProductScope();
                        scopes.add(scope);
                        scope.setScopeId(readLong(scopeCursor,"uid"));
                        scope.setCode(readString(scopeCursor,"ExcludeDateTime"));
                        scope.setName(readString(scopeCursor,"CronExpression"));
                        scope.setType(readInt(scopeCursor,"userId"));
                        // Only these two columns are null-checked; the others are read
                        // unconditionally.
                        if(!isColumnNull(scopeCursor, "isIncludeAll"))
                            scope.setQuantity(readInt(scopeCursor,"isIncludeAll"));
                        if(!isColumnNull(scopeCursor, "couponNotAllow"))
                            scope.setMode(readInt(scopeCursor,"couponNotAllow"));
                        scopeCursor.moveToNext();
                    }
                }
            } finally {
                scopeCursor.close();
            }
        }

        // A nested scan costing items × rules comparisons. An item is added to every rule whose id
        // matches.
        for (ProductTarget target : queryProductSelectionItems(date)) {
            for (ProductScope scope : scopes) {
                if (target.getTargetId() == scope.getScopeId()) {
                    scope.getTargets().add(target);
                }
            }
        }
        return scopes;
    }
}
