/*
 * Lets the user confirm the name and category list of a new category stock-taking plan before it
 * is created. Both values come from the intent extras "PLAN_NAME" and "ctgs"; onCreate throws if
 * the name is missing. The inner CategoryAdapter lists each category with its amount from
 * StockTakingPlanState.categoryAmounts. Tapping the name opens an editor, and a RESULT_OK reply
 * with request code 185 replaces the shown name. Create builds a SyncStockTakingPlan with one
 * scope per category and a single participant, saves it with PosSettings, stores it in
 * StockTakingPlanState and finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ctgCheck

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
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
import app.util.DeviceUtil
import app.util.DateUtil
import cn.valririo.www.vo.SdkCategoryOption
import deadline.statebutton.StateButton
import me.grantland.widget.AutofitTextView

class CtgCheckCreateConfirmActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the "ctgs" extra through an unchecked cast. The adapter reads this list directly,
     * so it must be set before the adapter is attached.
     */
    private lateinit var categoryOptions: List<SdkCategoryOption>

    private lateinit var planName: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_group_project_create_confirm)
        ButterKnife.bind(this)
        registerBus()
        // Replaced when the name editor returns a result, so createPlan always uses the latest
        // name.
        planName = intent.getStringExtra("PLAN_NAME")!!
        categoryOptions =
            intent.getSerializableExtra("ctgs") as List<SdkCategoryOption>

        val listView: ListView = findViewById(R.id.lv)
        listView.adapter = CategoryAdapter()
        val title: AutofitTextView = findViewById(R.id.title_tv)
        title.setText(R.string.confirm_create)
        val projectNameTv: TextView = findViewById(R.id.project_name_tv)
        projectNameTv.text = planName
        val projectNameTitleTv: TextView = findViewById(R.id.project_name_title_tv)
        projectNameTitleTv.setText(R.string.ctg_check_name)
        val nameLl: LinearLayout = findViewById(R.id.name_ll)
        nameLl.setOnClickListener(this)
        val mdfTv: TextView = findViewById(R.id.mdf_tv)
        mdfTv.setOnClickListener(this)
        val createBtn: StateButton = findViewById(R.id.create_btn)
        createBtn.setOnClickListener(this)
    }

    /**
     * 创建分类盘点计划
     */
    private fun createPlan() {
        // Every id field of the plan, its scopes and its participant gets the same value -9999L,
        // and planType gets -9999.
        val plan = SyncStockTakingPlan()
        plan.planName = planName
        plan.uid = -9999L
        plan.planType = -9999
        plan.createCashierUid = RamState.getCashierUid()

        // One timestamp is shared by the plan's create and update times and the participant's join
        // and update times, so all of them match.
        val currentDate = DateUtil.getDateTime()

        plan.createTime = currentDate
        plan.lastUpdateTime = currentDate
        plan.status = 1

        // Each category becomes one scope of type 1 keyed by its categoryUid. An empty list gives
        // a plan with no scopes, and duplicate categories give duplicate scopes.
        val scopes = ArrayList<SyncStockTakingPlanScope>(categoryOptions.size)
        for (categoryOption in categoryOptions) {
            val scope = SyncStockTakingPlanScope()
            scope.stockTakingPlanUid = -9999L
            scope.scopeType = 1
            scope.entityKey = categoryOption.categoryUid
            scopes.add(scope)
        }
        plan.scopes = scopes

        // The plan always has exactly one participant, of type 1 and status 1.
        val participant = SyncStockTakingPlanParticipant()
        participant.stockTakingPlanUid = -9999L
        participant.participantType = 1
        participant.participantUid = -9999L
        participant.status = 1
        participant.lastUpdateTime = currentDate
        participant.joinTime = currentDate
        participant.uid = -9999L
        plan.participants = listOf(participant)

        // 保存盘点单
        PosSettings.savePlan(plan)

        // 更新盘点状态
        StockTakingPlanState.plan = plan
        // The plan is saved first, then set as the current plan in StockTakingPlanState together
        // with its categories, and only then is RESULT_OK returned.
        StockTakingPlanState.categoryOptions = categoryOptions

        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun openPlanNameEditor() {
        app.common.util.ActivityNavigator.openProjectCreate(
            this,
            -9999,
            planName
        )
    }

    override fun onClick(v: View) {
        // When DeviceUtil.isFastClick() returns true, the click is dropped before any action runs.
        if (DeviceUtil.isFastClick()) {
            return
        }
        when (v.id) {
            // The modify link cancels this screen instead of editing the categories here.
            R.id.mdf_tv -> finishWithCancel()
            R.id.name_ll -> openPlanNameEditor()
            R.id.create_btn -> createPlan()
            else -> return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 185 is handled here. With any other result code the shown name is
        // kept, and other request codes go to the base class.
        if (requestCode == 185) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK reply without data or without "PLAN_NAME" throws here.
                planName = data!!.getStringExtra("PLAN_NAME")!!
                val projectNameTv: TextView = findViewById(R.id.project_name_tv)
                projectNameTv.text = planName
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
    }

    /**
     * Lists the confirmed categories. Row ids are the list positions.
     */
    inner class CategoryAdapter : BaseAdapter() {
        private val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return categoryOptions.size
        }

        override fun getItem(position: Int): Any {
            return categoryOptions[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // Rows are inflated only when there is no view to reuse. A ViewHolder is kept in the
            // view's tag so that later calls can skip the lookups.
            if (convertView == null) {
                convertView =
                    inflater.inflate(R.layout.adapter_ctg_check_ctg_confirm, parent, false)
            }
            var holder = convertView!!.tag as? ViewHolder
            if (holder == null) {
                holder = ViewHolder(convertView)
                convertView.tag = holder
            }
            val category = getItem(position) as SdkCategoryOption
            // A reused row already bound to an equal option is not bound again, so its quantity
            // text keeps the value read at its last bind.
            if (holder!!.option == null || holder!!.option != category) {
                holder!!.bind(category)
            }
            return convertView
        }

        inner class ViewHolder(private val view: View) {
            var option: SdkCategoryOption? = null
                private set

            fun bind(categoryOption: SdkCategoryOption) {
                option = categoryOption
                val nameTv: TextView = view.findViewById(R.id.name_tv)
                nameTv.text = option!!.geteShopDisplayName()
                val qtyTv: TextView = view.findViewById(R.id.qty_tv)
                // A category with no entry in categoryAmounts shows 0.
                val amount = StockTakingPlanState.categoryAmounts[categoryOption.categoryUid]
                qtyTv.text = (amount ?: 0L).toString()

            }
        }
    }
}
