package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.database.DatabaseHolder

/**
 * Welcome screen of a stock-taking plan: it shows the first step's hint text and a start button
 * whose label depends on whether check records already exist.
 */
class StockTakingWelcomeFragment : BaseFragment(), View.OnClickListener {

    private var viewCache: HashMap<*, *>? = null
    private lateinit var plan: SyncStockTakingPlan
    private lateinit var participant: SyncStockTakingPlanParticipant

    companion object {
        fun newInstance(plan: SyncStockTakingPlan): StockTakingWelcomeFragment {
            val args = Bundle()
            args.putSerializable("plan", plan)
            val fragment = StockTakingWelcomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When the base class reports restored, no view is inflated and the plan, participant and
        // button are left unset.
        if (restored) {
            return null
        }

        contentView = inflater.inflate(R.layout.fragment_store_project_welcome, container, false)

        // Reads the plan stored under "plan" by newInstance; arguments!! throws if the fragment
        // was created without that factory.
        plan = arguments!!.getSerializable("plan") as SyncStockTakingPlan
        if(plan.participants != null){
            // Only the first participant is used, both for the record count and for the state
            // handed on in startCheck.
            participant = plan.participants[0]
        }

        contentView!!.findViewById<TextView>(R.id.hint_title_tv).setText(R.string.store_check_step_1)
        contentView!!.findViewById<TextView>(R.id.hint_detail_tv).setText(R.string.ctg_check_step_1_detail)
        contentView!!.findViewById<Button>(R.id.start_btn).setOnClickListener(this)
        refreshButtonText()

        return contentView
    }

    // Existing check records for this plan and participant mean a check is already in progress
    fun refreshButtonText() {
        // The uids are turned into strings so that both fill the two placeholders of the
        // selection; the result is treated as a row count.
        val productCheckCount = DatabaseHolder.update("product_check", "planUid=? AND participantUid=?", arrayOf(plan.uid.toString(), participant.uid.toString()))
        if (productCheckCount > 0) {
            contentView!!.findViewById<Button>(R.id.start_btn).setText(R.string.continue_check)
        } else {
            contentView!!.findViewById<Button>(R.id.start_btn).setText(R.string.check_start)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after any started activity returns, whatever the request or result code, so the
        // label picks up records written in the meantime.
        refreshButtonText()
    }

    /**
     * Only the start button registers this listener, so every click means start or continue.
     */
    override fun onClick(v: View?) {
        startCheck()
    }

    private fun startCheck() {
        // Plan and participant are put into the shared StockTakingPlanState before the checking
        // mode is opened.
        StockTakingPlanState.plan = plan
        StockTakingPlanState.participant = participant
        // The host must be a ProgressActivity, or the cast throws; its fromSource is passed
        // through.
        app.common.util.ActivityNavigator.openCheckingMode(activity, (activity as ProgressActivity).fromSource, null as SyncStockTakingPlan?)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cache together with the view, so no cached entry outlives it.
        clearViewCache()
    }
}
