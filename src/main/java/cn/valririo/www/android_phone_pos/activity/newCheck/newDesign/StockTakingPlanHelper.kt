/*
 * Gathers the figures and scope lists that the stock-taking screens show for a plan, reading the
 * shared StockTakingPlanState and counting rows through the DAOs and DatabaseHolder.
 * getStockCounts and getPlanProductCounts return positional LongArrays whose slots callers read by
 * index: total, counted, increase, decrease and rest, plus a tempProduct count in the first.
 * getPlanCategoryOptions and getPlanBrands turn a plan's scope entity keys into loaded category
 * options or brands, so StockTakingPlanState's lists must be filled before they are called. Plan
 * uids -9999 and -9998 take their own counting paths.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.database.CategoryDao
import cn.valririo.www.database.DatabaseHolder
import cn.valririo.www.database.PlanAddedProductDao
import cn.valririo.www.database.PlanProductDao
import cn.valririo.www.database.ProductCheckDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.mo.SdkProductBrand
import cn.valririo.www.vo.SdkCategoryOption

object StockTakingPlanHelper {
    /**
     * The category uids come from StockTakingPlanState.getPlanCategoryUidArray(true); when that
     * array is null the first five slots stay zero. Slot order is total, summaryCount, increase,
     * decrease, restSum, tempGoodSum.
     */
    @JvmStatic
    fun getStockCounts(plan: SyncStockTakingPlan): LongArray {
        val productDao = ProductDao.getInstance()
        val planAddedProductDao = PlanAddedProductDao.getInstance()
        val planProductDao = PlanProductDao.getInstance()
        val categoryUidArray = StockTakingPlanState.getPlanCategoryUidArray(true)
        var total = 0L
        var summaryCount = 0L
        var increase = 0L
        var decrease = 0L
        var restSum = 0L
        if (categoryUidArray != null) {
            total = productDao.countProductsByCategories(false, *categoryUidArray)
            summaryCount = DatabaseHolder.countRows("tempSummaryStockTaking", null, null)
            // restSum is the scoped products not yet in the summary table, e.g. 120 products with
            // 45 summary rows leaves 75.
            restSum = total - summaryCount
            // Type 3 and type 4 plan-product rows are reported as increase and decrease
            // respectively.
            increase = planProductDao.countByType(3, *categoryUidArray)
            decrease = planProductDao.countByType(4, *categoryUidArray)
        }
        val stringBuilder = StringBuilder(256)
        categoryUidArray?.let {
            // The IN filter is built only for a non-empty array whose first uid is not -999;
            // otherwise the selection string stays empty.
            if (it.isNotEmpty() && it[0] != -999L) {
                stringBuilder.append(" categoryUid IN (")
                var i = 0
                val length = it.size
                while (i < length) {
                    val categoryUid = it[i]
                    stringBuilder.append("'").append(categoryUid).append("',")
                    i += 1
                }
                // Drops the trailing comma, so uids 5 and 7 give " categoryUid IN ('5','7')".
                stringBuilder.deleteCharAt(stringBuilder.length - 1)
                stringBuilder.append(")")
            }
        }
        val tempGoodSum = DatabaseHolder.countRows("tempProduct", stringBuilder.toString(), null)
        return longArrayOf(total, summaryCount, increase, decrease, restSum, tempGoodSum)
    }

    /**
     * Chooses by planType: 3 uses the plan's own scopes, 2 gathers the scopes of every child plan,
     * -9999 queries options from CategoryDao, and any other type returns a copy of every loaded
     * option.
     */
    @JvmStatic
    fun getPlanCategoryOptions(plan: SyncStockTakingPlan): List<SdkCategoryOption> {
        val result: ArrayList<SdkCategoryOption>
        if (plan.planType == 3) {
            val scopes = plan.scopes
            result = ArrayList(scopes.size)
            for (scope in scopes) {
                for (option in StockTakingPlanState.categoryOptions) {
                    // Only the first matching option is taken per scope; scopes with no loaded
                    // option are skipped, and a key listed twice is added twice.
                    if (scope.entityKey == option.sdkCategory.uid) {
                        result.add(option)
                        break
                    }
                }
            }
        } else if (plan.planType == 2) {
            result = ArrayList(10)
            val childrenPlans = plan.childrenPlans
            // A null or empty child list, or null child scopes, yields an empty list rather than
            // an error.
            if (childrenPlans != null && childrenPlans.size > 0) {
                for (childrenPlan in childrenPlans) {
                    val scopes = childrenPlan.scopes
                    if (scopes != null) {
                        for (scope in scopes) {
                            for (option in StockTakingPlanState.categoryOptions) {
                                if (scope.entityKey == option.sdkCategory.uid) {
                                    result.add(option)
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } else if (plan.planType == -9999) {
            val scopes = plan.scopes
            result = ArrayList(scopes.size)
            val categoryDao = CategoryDao.getInstance()
            val categoryUids = scopes.map { it.entityKey }
            result.addAll(categoryDao.queryOptionsByUids(categoryUids))
        } else {
            result = ArrayList(StockTakingPlanState.categoryOptions)
        }

        return result
    }

    @JvmStatic
    fun getPlanBrands(plan: SyncStockTakingPlan): List<SdkProductBrand> {
        // Brands come back in StockTakingPlanState.brands order, not scope order.
        val scopeKeys = plan.scopes.map { it.entityKey }
        // Each brand is kept at most once, and scope keys matching no loaded brand are dropped.
        return StockTakingPlanState.brands.filter { it.uid in scopeKeys }
    }

    /**
     * The scope keys come from the plan itself, and only plan uids -9999 and -9998 are counted;
     * any other uid, or a plan without scopes, returns zeros. The array has five slots, with no
     * tempProduct count.
     */
    @JvmStatic
    fun getPlanProductCounts(plan: SyncStockTakingPlan): LongArray {
        val productDao = ProductDao.getInstance()
        val productCheckDao = ProductCheckDao.getInstance()
        val planProductDao = PlanProductDao.getInstance()

        var total = 0L
        var summaryCount = 0L
        var increase = 0L
        var decrease = 0L
        //本规划剩余商品数量
        var restSum = 0L
        val categoryUidArray =
            plan.scopes.map { it.entityKey }.toLongArray()
        if (categoryUidArray.isNotEmpty()) {
            // For -9999 the total uses the state's category uid array, while increase and decrease
            // use the plan's own scope keys.
            if (plan.uid == -9999L) {
                val planCategoryUidArray =
                    StockTakingPlanState.getPlanCategoryUidArray(false)
                total = productDao.countProductsByCategories(false, *planCategoryUidArray)
                //基数
                summaryCount = DatabaseHolder.countRows(
                    "product_check",
                    "planUid=? AND participantUid=?",
                    arrayOf("${-9999L}", "${-9999L}")
                )
                increase = productCheckDao.countByCategoryCursor(3, *categoryUidArray)
                decrease = productCheckDao.countByCategoryCursor(4, *categoryUidArray)
            } else if (plan.uid == -9998L) {
                total = productDao.countProductsByBrands(*categoryUidArray)
                //基数
                summaryCount = DatabaseHolder.countRows(
                    "product_check",
                    "planUid=? AND participantUid=?",
                    arrayOf("${-9998L}", "${-9998L}")
                )
                increase = productCheckDao.countByCategory(3, *categoryUidArray)
                decrease = productCheckDao.countByCategory(4, *categoryUidArray)
            }
        }
        // Computed after the branches, so an uncounted plan still yields 0 - 0.
        restSum = total - summaryCount

        return longArrayOf(total, summaryCount, increase, decrease, restSum)
    }
}
