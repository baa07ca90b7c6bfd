/*
 * Shows a summary of the current stock-taking plan and submits the finished plan to the server. On
 * view creation the counts are loaded from StockTakingPlanState into statistics, and a
 * StatusAdapter shows them as a list with three or five rows. Tapping a count row opens the
 * matching product list. The two commit buttons and a confirmation screen that returns with
 * request code 195 lead to submitProducts. The fragment then waits on the event bus for the tagged
 * reply; on success it can queue a report for the receipt printer, deletes the local check records
 * and closes ProgressActivity.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductCheckDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.StockBatchTable
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.hardware.receipt.ProductCheckRequest
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkProductCK
import cn.valririo.www.order.StockTakingApi
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.service.hardware.HardwareService
import cn.valririo.www.view.StaticListView

import com.squareup.otto.Subscribe

import java.util.LinkedList

class CheckCommitFragment : BaseFragment(), View.OnClickListener {
    private val dbManager: ProductDao
    private var loadingDialog: LoadingDialog? = null
    /**
     * Plan counts by index: 0 category or brand total, 1 this check's total, 2 over stock, 3 under
     * stock, 4 missing; both the adapter and the click listener index into it.
     */
    private var statistics = longArrayOf(0, 0, 0, 0, 0, 0)

    /**
     * Set from the confirmation result; read only after a successful submit, to decide whether the
     * checked products are queued as a print job.
     */
    private var needUpload = false

    /**
     * Chosen by whichever commit button was pressed; sent with the submit request and passed to
     * the print request.
     */
    private var isZeroCommit = false

    /**
     * Looked up on each call, so it is only valid between view creation and view destruction.
     */
    private fun staticListView(): StaticListView = view!!.findViewById(R.id.data_ls)

    private val progressActivity: ProgressActivity
        get() = activity as ProgressActivity

    /**
     * Maps a tapped row to a product-list type: row 1 opens type 5, row 2 type 1, row 3 type 2,
     * row 4 type 3. In the three-row list, row 2 is treated as row 4, so it opens type 3. Row 0
     * does nothing, and a row whose count is 0 only shows a message.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        // 精简列表中第2行显示的是缺货商品
        when (if (!needMoreItem && position == 2) 4 else position) {
            0 -> {}
            1 -> {
                if (statistics[1] == 0L) {
                    showResourceMessage(R.string.not_this_type_products)
                    return@OnItemClickListener
                }
                ActivityNavigator.startCheckProductList(activity, 5)
            }
            2 -> {
                if (statistics[2] == 0L) {
                    showResourceMessage(R.string.not_this_type_products)
                    return@OnItemClickListener
                }
                ActivityNavigator.startCheckProductList(activity, 1)
            }
            3 -> {
                if (statistics[3] == 0L) {
                    showResourceMessage(R.string.not_this_type_products)
                    return@OnItemClickListener
                }
                ActivityNavigator.startCheckProductList(activity, 2)
            }
            4 -> {
                if (statistics[4] == 0L) {
                    showResourceMessage(R.string.not_this_type_products)
                    return@OnItemClickListener
                }
                ActivityNavigator.startCheckProductList(activity, 3)
            }
        }
    }

    init {
        dbManager = ProductDao.getInstance()
    }

    /**
     * True selects the five-row list and false the three-row list; both StatusAdapter.getCount and
     * the row remapping in itemClickListener read it.
     */
    private var needMoreItem = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_ctg_and_brand_commit, container, false)
        registerBus()
        // Users outside the two named industries always get the full list; users inside them get
        // it only if they hold the listed cashier permission.
        needMoreItem = if (RamState.user.industry != "母婴行业" && RamState.user.industry != "零售行业") {
            true
        } else {
            RamState.hasCashierAuth(1369619075620456481L)
        }
        // Statistics must be filled here, before onViewCreated attaches the adapter that reads
        // them.
        loadStatistics()
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        staticListView().setOnItemClickListener(itemClickListener)
        // The adapter is created after needMoreItem is set, so its row count matches the flag.
        staticListView().setAdapter(StatusAdapter())
        staticListView().setOnItemClickListener(itemClickListener)
        view.findViewById<Button>(R.id.direct_commit_btn).setOnClickListener(this)
        view.findViewById<Button>(R.id.zero_commit_btn).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 195 is the commit or zero-commit confirmation screen opened from onClick or
        // from the first zero-commit step below.
        if (requestCode == 195) {
            if (resultCode == Activity.RESULT_OK) {
                // A result with type 1 means the first zero-commit warning was accepted. This
                // opens a second confirmation that states the missing count (statistics[4]) and
                // uses stage 2; a result without the extra defaults to 2 and falls through to
                // submitting.
                if (data != null && data.getIntExtra("type", 2) == 1) {
                    val message = getString(R.string.check_zero_commit_warning_second, statistics[4].toInt())
                    ActivityNavigator.showZeroCommitConfirm(this@CheckCommitFragment, message, 2, R.string.check_zero_commit_second_btn)
                    return
                }

                // The upload is posted to the list's message queue and skipped if the fragment is
                // no longer safe to use. If the checked extra is absent, needUpload defaults to
                // true.
                staticListView().post(Runnable {
                    if (!isSafe) {
                        return@Runnable
                    }

                    onUploadChoice(data!!.getBooleanExtra("checked", true))
                })
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A direct commit asks for confirmation once; a zero commit needs the stage 1 warning
            // and then the stage 2 warning, both handled in onActivityResult.
            R.id.direct_commit_btn -> {
                isZeroCommit = false

                val msg = getString(R.string.check_finish_confirm)
                ActivityNavigator.showCheckCommitConfirm(this, msg)
            }
            R.id.zero_commit_btn -> {
                isZeroCommit = true

                val msg = getString(R.string.check_zero_commit_warning_first)
                ActivityNavigator.showZeroCommitConfirm(this, msg, 1, R.string.check_zero_commit_first_btn)
            }
        }
    }

    /**
     * Returns true only when a request was sent; with no network it shows the network error dialog
     * and returns false, so no loading dialog appears.
     */
    private fun submitProducts(): Boolean {
        return if (NetworkUtil.isNetworkAvailable()) {
            val plan = StockTakingPlanState.plan
            // The reply comes back later through onHttpRespond, matched by the fragment tag plus
            // the "product-check" suffix.
            StockTakingApi.submitStockTaking(plan.planName, plan.planType, isZeroCommit, tag, *StockTakingPlanState.getScopeEntityKeys())
            addHandlerTag(tag + "product-check")

            true
        } else {
            DialogHelper.getInstance().showNetError(this)
            false
        }
    }

    /**
     * Stores the print choice before submitting, because onHttpRespond reads it only when the
     * reply arrives.
     */
    private fun onUploadChoice(isChecked: Boolean) {
        needUpload = isChecked
        if (submitProducts()) {
            showLoadingDialog(tag + "product-check")
        }
    }

    /**
     * The dialog uses the same tag as the request, so the LoadingEvent posted in onHttpRespond
     * reaches this dialog.
     */
    private fun showLoadingDialog(dialogTag: String) {
        loadingDialog = LoadingDialog.newInstance(dialogTag, AndroidUtil.getString(R.string.check_ing))
        loadingDialog!!.show(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Replaces the whole array with the helper's counts for the current plan; the indexes above
     * follow the order used by the adapter.
     */
    private fun loadStatistics() {
        statistics = StockTakingPlanHelper.getPlanProductCounts(StockTakingPlanState.plan)
    }

    inner class StatusAdapter : BaseAdapter() {
        private val inflater: LayoutInflater = progressActivity.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            // Five rows show every count; three rows show total, this check and missing.
            return if (needMoreItem) 5 else 3
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemView = convertView ?: inflater.inflate(R.layout.adapter_ctg_check_ctg_status, parent, false)
            // Uses a holder stored in the row's tag if there is one; otherwise it wraps the row so
            // it can be bound.
            val viewHolder = itemView.tag as? StatusViewHolder ?: StatusViewHolder(itemView)
            viewHolder.bind(position)
            return itemView
        }

        inner class StatusViewHolder(private val containerView: View) {
            fun bind(position: Int) {
                // Row 0 is a header total with no list behind it, so its arrow is hidden to match
                // the listener, which ignores it.
                if (position == 0) {
                    containerView.findViewById<ImageView>(R.id.arrow_iv).visibility = View.INVISIBLE
                } else {
                    containerView.findViewById<ImageView>(R.id.arrow_iv).visibility = View.VISIBLE
                }

                if (needMoreItem) {
                    when (position) {
                        0 -> {
                            // A planType of -9999 gives the category label; any other value gives
                            // the brand label.
                            if (StockTakingPlanState.plan.planType == -9999) {
                                containerView.findViewById<TextView>(R.id.name_tv).text = "分类商品总数量"
                            } else {
                                containerView.findViewById<TextView>(R.id.name_tv).text = "品牌商品总数量"
                            }

                            containerView.findViewById<TextView>(R.id.qty_tv).text = "" + statistics[0]
                        }
                        1 -> {
                            containerView.findViewById<TextView>(R.id.name_tv).setText(R.string.this_check_total_num)
                            containerView.findViewById<TextView>(R.id.qty_tv).text = "" + statistics[1]
                        }
                        2 -> {
                            containerView.findViewById<TextView>(R.id.name_tv).setText(R.string.stock_check_more)
                            containerView.findViewById<TextView>(R.id.qty_tv).text = "" + statistics[2]
                        }
                        3 -> {
                            containerView.findViewById<TextView>(R.id.name_tv).setText(R.string.stock_check_less)
                            containerView.findViewById<TextView>(R.id.qty_tv).text = "" + statistics[3]
                        }
                        4 -> {
                            containerView.findViewById<TextView>(R.id.name_tv).setText(R.string.stock_check_lack)
                            containerView.findViewById<TextView>(R.id.qty_tv).text = "" + statistics[4]
                        }
                    }
                } else {
                    // In the three-row layout, row 2 shows the missing count from statistics[4],
                    // in line with the remapping in itemClickListener.
                    when (position) {
                        0 -> {
                            if (StockTakingPlanState.plan.planType == -9999) {
                                containerView.findViewById<TextView>(R.id.name_tv).text = "分类商品总数量"
                            } else {
                                containerView.findViewById<TextView>(R.id.name_tv).text = "品牌商品总数量"
                            }

                            containerView.findViewById<TextView>(R.id.qty_tv).text = "" + statistics[0]
                        }
                        1 -> {
                            containerView.findViewById<TextView>(R.id.name_tv).setText(R.string.this_check_total_num)
                            containerView.findViewById<TextView>(R.id.qty_tv).text = "" + statistics[1]
                        }
                        2 -> {
                            containerView.findViewById<TextView>(R.id.name_tv).setText(R.string.stock_check_lack)
                            containerView.findViewById<TextView>(R.id.qty_tv).text = "" + statistics[4]
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the batch stock rows for the product's uid into the check before it is turned into a
     * printable product.
     */
    private fun attachBatchStock(productCK: SdkProductCK) {
        productCK.batchStockItems = StockBatchTable.getInstance().queryBatchStockItems("pbi.productUid=?", arrayOf("" + productCK.sdkProduct.uid.toString()))
    }

    @Subscribe
    fun onHttpRespond(respondData: ApiRespondData<*>) {
        val tag = respondData.tag
        // Only replies tagged for this fragment's submit are handled; other ApiRespondData events
        // on the bus are ignored.
        if (tag == this.tag + "product-check") {
            if (respondData.isSuccess) {
                // Status 1, tagged the same as the loading dialog, tells that dialog the submit
                // has finished.
                val event = LoadingEvent()
                event.tag = tag
                event.status = 1
                event.msg = getString(R.string.checked_finish)
                BusProvider.getInstance().post(event)
                Logger.debug("BusProvider post $tag")

                // The plan is captured before clear() because its planType is still needed for the
                // queries and deletion below.
                val plan = StockTakingPlanState.plan
                // 清除保存在StockTakingPlanState中的本次盘点信息
                StockTakingPlanState.clear()
                val planId = plan!!.planType

                // Local checks are selected with the plan's planType used as both planUid and
                // participantUid; the delete below uses the same filter.
                val checks: MutableList<SdkProductCK> = ProductCheckDao.getInstance().queryAllChecks("planUid=? AND participantUid=?", arrayOf(planId.toString(), planId.toString()))
                val printChecks: MutableList<Product> = LinkedList()
                for (check in checks) {
                    attachBatchStock(check)
                    val product = check.convertToProduct()
                    // The stock held before counting is copied onto the product so the printed
                    // report can show it.
                    product.oldStock = check.sdkProduct.stock

                    printChecks.add(product)
                }

                // Only when the user kept the upload or print option checked is the list sent to
                // the hardware service as a type 2 ProductCheckRequest.
                if (needUpload) {
                    val uploadRequest = ProductCheckRequest(printChecks, isZeroCommit)
                    uploadRequest.setType(2)
                    HardwareService.getInstance().addPrintJob(uploadRequest)
                }

                // 清除所有保存在本地的盘点信息
                ProductCheckDao.getInstance().delete("planUid=? AND participantUid=?", arrayOf(planId.toString(), planId.toString()))
                // Clears the saved stock-taking state, so no unfinished plan remains after the
                // activity exits.
                PosSettings.saveStockTakingState(null)

                (activity as ProgressActivity).resetAndExit()
            } else {
                // No volleyError means the server replied with an error code; a volleyError means
                // a transport failure.
                if (respondData.volleyError == null) {
                    val errorCode: Int? = respondData.errorCode
                    // Error code 9010 starts a silent resubmit after 10 seconds. It sleeps on a
                    // worker thread and submits on the UI thread only if the fragment still has an
                    // activity; the loading dialog stays open meanwhile.
                    if (errorCode != null && errorCode == 9010) {
                        // 10秒后重新提交
                        Thread {
                            SystemClock.sleep(10000)
                            activity?.runOnUiThread {
                                submitProducts()
                            }
                        }.start()
                    } else {
                        // Status 2 passes the server's combined error message to the loading
                        // dialog.
                        val event = LoadingEvent()
                        event.tag = tag
                        event.status = 2
                        event.msg = respondData.allErrorMessage
                        BusProvider.getInstance().post(event)
                    }
                } else {
                    // On a transport failure the dialog is dismissed directly; the network error
                    // dialog appears only while ProgressActivity is active.
                    loadingDialog!!.dismissAllowingStateLoss()
                    if (progressActivity.isActive) {
                        DialogHelper.getInstance().showNetError(this)
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Creates the fragment with no arguments; all its data comes from StockTakingPlanState and
         * RamState.
         */
        @JvmStatic
        fun newInstance(): CheckCommitFragment {
            return CheckCommitFragment()
        }
    }
}
