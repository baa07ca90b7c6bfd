/*
 * Works out which categories a stock-taking plan covers and gathers its counting statistics.
 * Category lookup matches plan scope keys against the shared StockTakingManager.allCategoryOptions
 * list, choosing the path by plan type. The statistics method reads the category uids
 * StockTakingManager currently selects, not those of the plan it is given, and queries product,
 * stock and temporary tables for them. It clears PlanStockManager's cache before querying.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import app.data.dao.DatabaseHelper;
import app.data.dao.PlanStockManager;
import cn.valririo.www.database.ProductDao;
import app.data.dao.StockQueryManager;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class StockTakingPlanHelper {

    /**
     * Type 3 maps the plan's own scopes, type 2 maps the scopes of its child plans, and any other
     * type yields a copy of every option. Results follow scope order. A scope whose key matches no
     * option uid is skipped.
     */
    public static final List<SdkCategoryOption> getPlanCategoryOptions(SyncStockTakingPlan plan) {
        List<SdkCategoryOption> categoryOptions;
        if (plan.getPlanType() == 3) {
            List<SyncStockTakingPlanScope> scopes = plan.getScopes();
            categoryOptions = new ArrayList<>(scopes.size());
            Iterator scopeIterator = scopes.iterator();

            while (scopeIterator.hasNext()) {
                SyncStockTakingPlanScope scope = (SyncStockTakingPlanScope) scopeIterator.next();
                Iterator optionIterator = StockTakingManager.allCategoryOptions.iterator();

                while (optionIterator.hasNext()) {
                    SdkCategoryOption categoryOption;
                    // Only the first option with a matching uid is taken for each scope, because
                    // the inner loop breaks there.
                    if (scope.getEntityKey() == (categoryOption = (SdkCategoryOption) optionIterator.next()).getSdkCategory().getUid()) {
                        categoryOptions.add(categoryOption);
                        break;
                    }
                }
            }
        } else if (plan.getPlanType() == 2) {
            // Scopes from all children go into one list with no de-duplication, so a category
            // scoped by two child plans appears twice. A null or empty child list, or a child with
            // null scopes, adds nothing.
            categoryOptions = new ArrayList<>(10);
            if (plan.getChildrenPlans() != null && plan.getChildrenPlans().size() > 0) {
                Iterator childrenPlanIterator = plan.getChildrenPlans().iterator();

                while (childrenPlanIterator.hasNext()) {
                    SyncStockTakingPlan childrenPlan = (SyncStockTakingPlan) childrenPlanIterator.next();
                    List<SyncStockTakingPlanScope> scopes = childrenPlan.getScopes();
                    if (scopes != null) {
                        Iterator scopeIterator = scopes.iterator();

                        while (scopeIterator.hasNext()) {
                            SyncStockTakingPlanScope scope = (SyncStockTakingPlanScope) scopeIterator.next();
                            Iterator optionIterator = StockTakingManager.allCategoryOptions.iterator();

                            while (optionIterator.hasNext()) {
                                SdkCategoryOption categoryOption;
                                if (scope.getEntityKey() == (categoryOption = (SdkCategoryOption) optionIterator.next()).getSdkCategory().getUid()) {
                                    categoryOptions.add(categoryOption);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A new list is returned, so callers can change it without altering
            // allCategoryOptions.
            categoryOptions = new ArrayList(StockTakingManager.allCategoryOptions);
        }

        return categoryOptions;
    }

    /**
     * Returns six counts in fixed order: all products, counted rows, storage, gap, remaining, and
     * rows in tempProduct. When no uids are selected, the first five are zero.
     */
    public static final long[] getPlanStatistics(SyncStockTakingPlan plan) {
        long inventoryTotal;
        long storageTotal;
        long remaining;
        long gapNumber;
        long allInventoryTotal;
        ProductDao dataService = ProductDao.getInstance();
        PlanStockManager.clearCache();
        StockQueryManager stockQueryManager = StockQueryManager.getInstance();
        long[] categoryUids = StockTakingManager.getCategoryUids(true);
        if (categoryUids != null) {
            // Each query is given its own copy of the uid array, so nothing one call does to its
            // argument reaches the next.
            allInventoryTotal = dataService.countProducts(false, Arrays.copyOf(categoryUids, categoryUids.length));
            inventoryTotal = DatabaseHelper.countRows("tempSummaryStockTaking", null, null);
            storageTotal = stockQueryManager.countByScope(3, Arrays.copyOf(categoryUids, categoryUids.length));
            gapNumber = stockQueryManager.countByScope(4, Arrays.copyOf(categoryUids, categoryUids.length));
            // Remaining is the uncounted part. For example, 120 products with 45 counted rows
            // gives 75.
            remaining = allInventoryTotal - inventoryTotal;
        } else {
            allInventoryTotal = inventoryTotal = remaining = storageTotal = gapNumber = 0;
        }

        StringBuilder filterSql = new StringBuilder(256);
        // No filter is built when the array is empty or its first uid is -999. The empty filter
        // string then makes tempProduct be counted over all rows.
        if (categoryUids != null && categoryUids.length > 0 && categoryUids[0] != -999L) {
            filterSql.append(" categoryUid IN (");
            long[] uids = categoryUids;
            int length = categoryUids.length;

            for (int i = 0; i < length; ++i) {
                long categoryUid = uids[i];
                filterSql.append("'").append(categoryUid).append("',");
            }

            // Drops the trailing comma, so uids {7, 12} produce " categoryUid IN ('7','12')".
            filterSql.deleteCharAt(filterSql.length() - 1);
            filterSql.append(")");
        }

        long outStockNumber = DatabaseHelper.countRows("tempProduct", filterSql.toString(), null);
        return new long[] {
                allInventoryTotal, inventoryTotal, storageTotal, gapNumber, remaining, outStockNumber
        };
    }
}
