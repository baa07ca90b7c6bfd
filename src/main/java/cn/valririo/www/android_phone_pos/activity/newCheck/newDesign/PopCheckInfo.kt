/*
 * Shows a stock-taking plan's details in a popup, using the plan passed in the launching intent
 * under "plan". It fills in the plan's name, creator and creation time. Then it uses planType to
 * pick the rows: type 1 hides both the progress and range rows, type 2 shows category progress
 * counts, and type 3 lists the scoped category names. A second planType check then makes the
 * progress row a link to the progress screen for type 2 only.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.data.dao.CashierDao
import app.util.DateUtil
import app.util.ListUtils
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import me.grantland.widget.AutofitTextView

class PopCheckInfo : PopBaseActivity() {
    /**
     * Assigned in onCreate before any view is filled; the progress-row click listener reads it
     * later.
     */
    lateinit var plan: SyncStockTakingPlan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_check_detail)
        // The non-null cast throws if the extra is missing.
        plan = intent.getSerializableExtra("plan") as SyncStockTakingPlan
        findViewById<TextView>(R.id.name_tv).setText(plan.planName)
        // The `!!` throws when the plan has no creator uid. If no cashier matches, the creator row
        // keeps whatever the layout shows.
        val cashiers = CashierDao.getInstance().query("uid=?", arrayOf(plan.createCashierUid!!.toString() + ""))
        if (ListUtils.isNotEmpty(cashiers)) {
            findViewById<TextView>(R.id.creator_tv).text = cashiers[0].name + "(" + cashiers[0].jobNumber + ")"
        }
        findViewById<TextView>(R.id.create_time_tv).text = DateUtil.formatDateTime(plan.createTime)
        if (plan.planType == 1) {
            findViewById<View>(R.id.progress_dv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.progress_ll).visibility = View.GONE
            findViewById<View>(R.id.range_dv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.range_ll).visibility = View.GONE
        } else if (plan.planType == 2) {
            val summary = StockTakingManager.countPlanScopes(plan)
            // The "all finished" text needs at least one completed scope, with nothing active or
            // remaining. A 0/0/0 summary therefore still shows the formatted counts.
            if (summary.completedScopes > 0 && summary.activeScopes == 0 && summary.remainingCategories == 0) {
                findViewById<AutofitTextView>(R.id.progress_tv).setText(R.string.all_check_finish)
            } else {
                findViewById<AutofitTextView>(R.id.progress_tv).text = ViewUtil.getFormattedString(R.string.ctg_check_info_new, summary.completedScopes, summary.activeScopes, summary.remainingCategories)
            }
            findViewById<View>(R.id.progress_dv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.progress_ll).visibility = View.VISIBLE
            findViewById<View>(R.id.range_dv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.range_ll).visibility = View.GONE
        } else if (plan.planType == 3) {
            val builder = StringBuilder(256)
            if (ListUtils.isNotEmpty(plan.scopes)) {
                // Each scope's entityKey is checked against every category option. A key matching
                // several options appends each of them, and an unmatched key adds nothing.
                for (scope in plan.scopes!!) {
                    val categoryUid = scope.entityKey
                    for (option in StockTakingManager.categoryOptions) {
                        val ctg = option.sdkCategory
                        if (ctg.uid == categoryUid) {
                            builder.append(option.geteShopDisplayName()).append(", ")
                        }
                    }
                }
            } else {
                // A null or empty scope list is shown as covering all categories.
                builder.append(ViewUtil.getString2(R.string.all_category)).append(", ")
            }
            // Drop the trailing ", " separator
            if (builder.length > 0) {
                builder.deleteCharAt(builder.length - 1)
                builder.deleteCharAt(builder.length - 1)
            }
            findViewById<TextView>(R.id.range_tv).text = builder.toString()
            findViewById<View>(R.id.progress_dv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.progress_ll).visibility = View.GONE
            findViewById<View>(R.id.range_dv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.range_ll).visibility = View.VISIBLE
        }
        // This check is kept apart from the branch above, so types 1, 3 and any unknown type all
        // reset the row to non-clickable with no arrow.
        if (plan.planType == 2) {
            findViewById<LinearLayout>(R.id.progress_ll).setBackgroundResource(R.drawable.transparent_clickable)
            findViewById<ImageView>(R.id.progress_arrow_iv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.progress_ll).setOnClickListener {
                ActivityNavigator.openCtgCheckProgress(this@PopCheckInfo, plan)
                // The popup closes once the progress screen has been opened.
                finish()
            }
        } else {
            findViewById<LinearLayout>(R.id.progress_ll).setBackgroundResource(0)
            findViewById<ImageView>(R.id.progress_arrow_iv).visibility = View.GONE
        }
    }
}
