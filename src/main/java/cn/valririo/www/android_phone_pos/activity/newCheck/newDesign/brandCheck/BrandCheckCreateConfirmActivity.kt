/*
 * Confirmation screen for a new brand check: it takes a plan name from the launching intent, lists
 * the chosen brands with their product counts, and on confirm stores a plan for the check. If the
 * intent carries no brand list it opens the brand picker at once, and an empty or cancelled pick
 * ends the screen through finishWithCancel. Results for requests 185 (name) and 264 (brands)
 * replace planName or productBrands, which the adapter reads on every call. createPlan builds the
 * plan with fixed uid -9998, saves it through PosSettings, publishes it in
 * StockTakingPlanState.plan and finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.brandCheck

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import butterknife.ButterKnife

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.RamState
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.mo.SdkProductBrand
import cn.valririo.www.mo.SelectValue
import app.util.DeviceUtil
import app.util.DateUtil

import kotlinx.android.synthetic.main.activity_group_project_create_confirm.*

class BrandCheckCreateConfirmActivity : BaseActivity(), View.OnClickListener {

    // Both are set in onCreate before any click or adapter call can read them.
    private lateinit var planName: String
    private lateinit var productBrands: List<SdkProductBrand>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_project_create_confirm)
        ButterKnife.bind(this)
        registerBus()
        //获取上一页的动盘名称和品牌列表
        planName = intent.getStringExtra("PLAN_NAME")!!
        // Unchecked cast: the caller must pass a serializable list of SdkProductBrand under
        // "brands".
        // Without it (the plan-name screen passes none) the brands are picked first.
        productBrands = intent.getSerializableExtra("brands") as List<SdkProductBrand>? ?: emptyList<SdkProductBrand>().also { selectBrands() }
        // The adapter reads productBrands live, so a later reassignment plus notifyDataSetChanged
        // is enough to refresh it; while the picker is open the list has no rows.
        lv!!.adapter = BrandAdapter()
        title_tv!!.setText(R.string.confirm_create)
        project_name_tv.text = planName
        project_name_title_tv.setText(R.string.brand_check_name)
        name_ll.setOnClickListener(this)
        mdf_tv.setOnClickListener(this)
        create_btn.setOnClickListener(this)
    }

    /**
     * 创建品牌动盘规划
     */
    private fun createPlan() {
        // Every id in the plan, its scopes and its participant is -9998, which
        // getPlanProductCounts relies on to count this check's product_check rows.
        val plan = SyncStockTakingPlan()
        plan.setPlanName(planName)
        // 使用负数作为品牌动盘的uid
        plan.setUid(-9998L)
        // 使用planType类型 -9998以区分是品牌动盘
        plan.setPlanType(-9998)
        plan.setCreateCashierUid(RamState.getCashierUid())
        plan.setCreateTime(DateUtil.getDateTime())
        // Last update time equals create time, and the participant below reuses the same value for
        // join and update.
        plan.setLastUpdateTime(plan.getCreateTime())
        plan.setStatus(1)
        // One scope of type 3 per selected brand, keyed by brand uid; an empty brand list gives a
        // plan without scopes, which getPlanProductCounts counts as zeros.
        val scopes = productBrands.map {
            SyncStockTakingPlanScope().apply {
                this.stockTakingPlanUid = -9998L
                this.scopeType = 3
                this.entityKey = it.uid
            }
        }
        plan.scopes = scopes

        val participant = SyncStockTakingPlanParticipant()
        participant.stockTakingPlanUid = -9998L
        participant.participantType = 1
        participant.participantUid = -9998L
        participant.status = 1
        participant.lastUpdateTime = plan.createTime
        participant.joinTime = plan.createTime
        participant.uid = -9998L

        plan.participants = listOf(participant)

        // The plan is saved before it is published in shared state, and the result is set before
        // finish so the caller sees RESULT_OK.
        PosSettings.savePlan(plan)
        StockTakingPlanState.plan = plan

        setResult(RESULT_OK)

        finish()
    }

    override fun onClick(view: View) {
        // Taps that DeviceUtil.isFastClick reports as too quick are dropped before any action
        // runs.
        if (DeviceUtil.isFastClick()) return
        when (view.id) {
            R.id.create_btn -> {
                //创建规划
                createPlan()
            }

            R.id.mdf_tv -> {
                //取消
                finishWithCancel()
            }

            R.id.name_ll -> {
                //修改名称
                openPlanNameEditor()
            }
        }
    }

    /** The brand picker of the product form (PopValueSelectActivity), over all brands; request 264. */
    private fun selectBrands() {
        StockTakingPlanState.loadAllBrands()
        // Brands with uid 0 are not offered, and the empty list means no brand is preselected.
        val values = StockTakingPlanState.brands.filter { it.uid != 0L }.map { SelectValue(it.name, it.uid) }
        ActivityNavigator.startValueSelect(this, values, arrayListOf(), 264, getString(R.string.title_select_brand), false)
    }

    private fun openPlanNameEditor() {
        // Passes -9998 and the current name to the project-create screen.
        app.common.util.ActivityNavigator.openProjectCreate(this, -9998, planName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            185 -> {
                // A cancelled edit keeps the current name; an OK result must carry PLAN_NAME.
                if (resultCode == RESULT_OK) {
                    planName = data!!.getStringExtra("PLAN_NAME")!!
                    project_name_tv.setText(planName)
                }
            }

            264 -> {
                // Nothing picked cancels the new check, as backing out of the picker does.
                val uids = data?.getParcelableArrayListExtra<SelectValue>("selectedValues")?.map { it.uid }
                if (resultCode != RESULT_OK || uids.isNullOrEmpty()) {
                    finishWithCancel()
                    return
                }
                // The list keeps StockTakingPlanState.brands order, not the order in which brands
                // were picked.
                productBrands = StockTakingPlanState.brands.filter { it.uid in uids }
                (lv!!.adapter as BaseAdapter).notifyDataSetChanged()
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Rows are backed by the activity's productBrands field rather than a copy, and item ids are
    // plain positions.
    inner class BrandAdapter : BaseAdapter() {

        private val inflater: LayoutInflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return productBrands.size
        }

        override fun getItem(position: Int): Any {
            return productBrands[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: BrandViewHolder
            val rowView: View = convertView ?: inflater.inflate(
                R.layout.adapter_ctg_check_ctg_confirm, parent, false
            )

            // A recycled row reuses the holder kept in its tag; a fresh row gets a new holder
            // stored there.
            holder = rowView.tag as? BrandViewHolder ?: BrandViewHolder(rowView)
                .also { viewHolder ->
                    rowView.tag = viewHolder
                }
            val productBrand = productBrands[position]

            // Binding is skipped when the recycled holder already shows an equal brand, which
            // saves the findViewById lookups.
            if (holder.brand == null || holder.brand != productBrand) {
                holder.bindBrand(productBrand)
            }
            return rowView
        }

        inner class BrandViewHolder(private val view: View) {
            var brand: SdkProductBrand? = null
                private set

            fun bindBrand(productBrand: SdkProductBrand) {
                this.brand = productBrand

                val nameTv = view.findViewById<TextView>(R.id.name_tv)
                nameTv.text = productBrand.name
                val brandUid = productBrand.uid
                // Brands missing from StockTakingPlanState.brandCounts show 0.
                val productCount = StockTakingPlanState.brandCounts[brandUid] ?: 0L
                val qtyTv = view.findViewById<TextView>(R.id.qty_tv)
                qtyTv.text = "$productCount"
            }
        }

    }

    companion object
}
