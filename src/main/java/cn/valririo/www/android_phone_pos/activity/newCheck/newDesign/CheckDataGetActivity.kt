/*
 * Prepares the local database for a stock-taking session, then sends the cashier to the right plan
 * screen. On first focus it checks for unsent tickets. It then pages product stock into
 * ProductStockDao 1000 rows at a time, fetches the products those stocks need, and rebuilds the
 * productBatch table behind a backup, with batch progress events ending the download. Each request
 * tag is added to requestTags, and onHttpRespond ignores any reply whose tag is missing. The
 * download is skipped once StockTakingApi.lastId is non-zero, and the plan query that follows
 * picks the callback.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.content.Intent
import android.os.Bundle
import app.cart.NetworkUtil
import app.common.util.ActivityNavigator
import app.customer.StockTakingApi
import app.data.dao.StockTakingProductBatchItemDao
import app.data.dao.DatabaseHelper
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductBatchDao
import cn.valririo.www.database.ProductStockDao
import app.data.dao.TempParticipantBatchStockItemTable
import app.log.Logger
import app.util.ListUtils
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.ProductStock
import cn.valririo.www.otto.ProgressEvent
import cn.valririo.www.vo.SdkProduct
import com.squareup.otto.Subscribe

/**
 * Downloads stock, product and batch data, then queries the unfinished stock-taking plan. It
 * routes through open callbacks; the base versions navigate and finish (onNoPlan once the mode
 * select has answered).
 */
open class CheckDataGetActivity : BaseActivity() {
    /**
     * Stock rows are written here from a background thread; the table is cleared before the first
     * page and closed with finishSync after the last one.
     */
    private var stockTable: ProductStockDao = ProductStockDao.getInstance()
    /**
     * Paging cursor: the id of the last row of the previous full page, sent with the next stock
     * query; 0 requests the first page.
     */
    private var lastStockId = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Registration lets the bus deliver ApiRespondData and ProgressEvent to the @Subscribe
        // methods below.
        registerBus()
    }

    private fun queryUnCompletePlan() {
        // The tag is registered so that onHttpRespond accepts the reply, which then selects the
        // plan callback.
        StockTakingApi.queryUnCompletePlan(logTag)
        addRequestTag(logTag + "queryUnCompletePlan")
    }

    private fun startStockSync() {
        if (NetworkUtil.isNetworkAvailable()) {
            // A zero lastId means no batch sync has reached 100 in this run, since onProgress sets
            // it to the current time; in that case the full download runs, otherwise only the plan
            // query is repeated.
            if (StockTakingApi.lastId == 0L) {
                StockTakingApi.clearCursor()
                stockTable.clearTable()
                fetchStockPage()
                // One tag covers every stock page; onHttpRespond matches it with contains, so
                // later pages need no new tag.
                var tag:String = logTag + "update-stock"
                addRequestTag(tag)
                Logger.printChunked("onHttpRespond 00 data = $tag")
                showStateAnimation()
            } else {
                queryUnCompletePlan()
                showStateAnimation()
            }
        } else {
            // Without a network nothing is requested; each outcome of the dialog leads to
            // onLoadFailed.
            showRetryDialog()
        }
    }

    private fun fetchStockPage() {
        StockTakingApi.queryProductStock(logTag, lastStockId)
    }

    private fun finishProductBatch() {
        // The old table is kept as a backup so onProgress can restore it when the batch sync
        // reports -1; the fresh empty table receives the new batches.
        DatabaseHelper.renameTableToBackup("productBatch")
        ProductBatchDao.getInstance().createTable()
        // Completion of this sync arrives as a ProgressEvent, not as an HTTP response.
        StockTakingApi.syncProductBatches()
    }

    private fun handleHttpError(apiRespondData: ApiRespondData<*>) {
        // With no Volley error the server itself answered with an error, so its message is shown;
        // a transport error shows the retry dialog while the screen is active, otherwise a generic
        // network toast.
        if (apiRespondData.getVolleyError() == null) {
            showToastText(apiRespondData.getAllErrorMessage())
            onLoadFailed()
        } else if (isActive) {
            showRetryDialog()
        } else {
            showToastRes(R.string.net_error_warning)
            onLoadFailed()
        }
    }

    private fun showRetryDialog() {
        val dialog = NetworkErrorHandler.newInstance()
        dialog.setListener(object  : BaseDialogFragment.DialogListener {
            override fun onOpened() {
                onLoadFailed()
            }

            override fun onResult(intent: Intent?) {
                onLoadFailed()
            }

            override fun onCancelled() {
                onLoadFailed()
            }
        })
        dialog.showFromActivity(this)
    }

    @Subscribe
    open fun onHttpRespond(apiRespondData: ApiRespondData<*>) {
        val tag = apiRespondData.getTag()
        if (!requestTags.contains(tag)) {
            return
        }
        var plans: Array<SyncStockTakingPlan>
        if (tag == logTag + "queryUnCompletePlan") { // 查询
            dismissLoading()
            if (apiRespondData.isSuccess()) {
                // Only the first returned plan is used; it is stored in StockTakingPlanState,
                // where the plan callbacks and later screens read it.
                plans = (apiRespondData.getResult() as Array<SyncStockTakingPlan>)
                if (plans.isNotEmpty()) {
                    StockTakingPlanState.plan = plans[0]
                    val currentPlan: SyncStockTakingPlan = StockTakingPlanState.plan
                    StockTakingPlanState.loadCategoryOptions(currentPlan.getPlanType())
                    val cashierUid: Long = RamState.getCashierUid()
                    // Type 1: the cashier resumes only as the plan's creator or as an active
                    // participant of participant type 1.
                    if (StockTakingPlanState.plan.getPlanType() == 1) {
                        val participants: List<SyncStockTakingPlanParticipant>? =
                            StockTakingPlanState.plan.getParticipants()
                        var joined = false
                        if (participants != null && !participants.isEmpty()) {
                            val activeParticipants: MutableList<SyncStockTakingPlanParticipant> =
                                ArrayList()
                            for (participant: SyncStockTakingPlanParticipant in participants) {
                                // Participants with status 0 or -1 are left out.
                                if (participant.getStatus() != 0 && participant.getStatus() != -1) {
                                    activeParticipants.add(participant)
                                }
                            }
                            for (participant: SyncStockTakingPlanParticipant in activeParticipants) {
                                if (participant.getParticipantType() == 1 && participant.getParticipantUid() == cashierUid) {
                                    StockTakingPlanState.participant = participant
                                    joined = true
                                }
                            }
                        }
                        // By operator precedence this reads (!joined && creator == null) ||
                        // creator != cashierUid; with the inner check, the join screen opens only
                        // when the cashier has not joined and is not the creator. Example: creator
                        // 7, cashier 9 not among participants gives onPlanNotJoined; cashier 7
                        // gives onUnfinishedPlan.
                        if (!joined && StockTakingPlanState.plan.getCreateCashierUid() == null || StockTakingPlanState.plan
                                .getCreateCashierUid() != cashierUid
                        ) {
                            if (!joined) {
                                onPlanNotJoined(StockTakingPlanState.plan)
                                return
                            }
                        }
                        onUnfinishedPlan(StockTakingPlanState.plan)
                        return
                    } else if (StockTakingPlanState.plan
                            .getPlanType() == 2 && (StockTakingPlanState.plan
                            .getCreateCashierUid() == null || StockTakingPlanState.plan
                            .getCreateCashierUid() != cashierUid)
                    ) {
                        // Type 2 created by another cashier: the parent is not resumed; the first
                        // child plan with status 1 that this cashier created, or actively
                        // participates in, is opened instead.
                        val childrenPlans = StockTakingPlanState.plan.getChildrenPlans()
                        if (ListUtils.isNotEmpty(childrenPlans)) {
                            for (childPlan: SyncStockTakingPlan in childrenPlans) {
                                if (childPlan.getStatus() != 1) {
                                    continue
                                }
                                if (childPlan.getCreateCashierUid() == null || childPlan.getCreateCashierUid() != cashierUid
                                ) {
                                    if (childPlan.getParticipants() == null || childPlan.getParticipants()
                                            .isEmpty()
                                    ) {
                                        continue
                                    }
                                    val activeParticipants: MutableList<SyncStockTakingPlanParticipant> =
                                        ArrayList()
                                    for (participant: SyncStockTakingPlanParticipant in childPlan.getParticipants()) {
                                        if (participant.getStatus() != 0 && participant.getStatus() != -1) {
                                            activeParticipants.add(
                                                participant
                                            )
                                        }
                                    }
                                    for (participant: SyncStockTakingPlanParticipant in activeParticipants) {
                                        // Unlike type 1, any participant type matches here.
                                        if (participant.getParticipantUid() == cashierUid) {
                                            onUnfinishedPlan(childPlan)
                                            return
                                        }
                                    }
                                } else {
                                    onUnfinishedPlan(childPlan)
                                    return
                                }
                            }
                        }
                        // No child plan matched, so the cashier is sent to join or create a group.
                        onPlanJoinPending()
                        return
                    } else {
                        // Reached by a type 2 plan created by this cashier, which resumes the
                        // parent plan itself.
                        if (StockTakingPlanState.plan.getPlanType() == 2) {
                            onUnfinishedPlan(StockTakingPlanState.plan)
                        }
                        return
                    }
                }
                // The plan array is empty; onNoPlan may still resume a plan saved on the till.
                onNoPlan()
                return
            }
            showToastText(apiRespondData.getAllErrorMessage())
            onLoadFailed()
            return
        }
        if (tag.contains("update-stock")) {
            if (apiRespondData.isSuccess()) {
                // Pages are inserted off the UI thread; the next page request and the product sync
                // are also started from this thread.
                Thread(object : Runnable {
                    override fun run() {
                        val productStocks = apiRespondData.getResult() as Array<ProductStock>
                        Logger.printChunked("productStocks.size = " + productStocks.size)
                        stockTable.insertStocks(productStocks)
                        // a full page means more stock rows may follow
                        if (productStocks.size == 1000) {
                            // Example: 2,350 rows arrive as pages of 1000, 1000 and 350; the last
                            // id of each full page becomes lastStockId, and the 350-row page ends
                            // the paging.
                            lastStockId = productStocks[productStocks.size - 1].getId()
                            fetchStockPage()
                        } else {
                            stockTable.finishSync()
                            // A true return registers the product tag and waits for its reply;
                            // false means nothing is left to fetch, so the stock cache is cleared
                            // and the batches are rebuilt.
                            if (StockTakingApi.syncProductStocks(logTag)) {
                                addRequestTag(logTag + "queryProductsByUids")
                            } else {
                                StockTakingApi.clearStockCache()
                                finishProductBatch()
                            }
                        }
                    }
                }).start()
            } else {
                handleHttpError(apiRespondData)
            }
        } else if (tag.endsWith("queryProductsByUids") && !apiRespondData.isSuccess() && apiRespondData.getResult() == null) {
            // A failure that carries no result aborts the download after clearing the stock cache.
            StockTakingApi.clearStockCache()
            handleHttpError(apiRespondData)
        } else if (tag.endsWith("queryProductsByUids") && apiRespondData.getResult() != null) {
            // Products are saved whenever a result is present, even if the response reports
            // failure.
            ProductDao.getInstance().saveProducts(apiRespondData.getResult() as Array<SdkProduct>, 0, false)
            // Further true returns keep fetching under the tag already registered; only false ends
            // the loop, going on to the batch rebuild on success or to error handling otherwise.
            if (!StockTakingApi.syncProductStocks(logTag)) {
                StockTakingApi.clearStockCache()
                if (apiRespondData.isSuccess()) {
                    finishProductBatch()
                } else {
                    handleHttpError(apiRespondData)
                }
            }
        }
    }

    @Subscribe
    open fun onProgress(progressEvent: ProgressEvent) {
        Logger.printChunked("XXXXXX progress = " + progressEvent.getProgress())
        // Posted to the UI thread because the steps below show toasts and open screens.
        runOnUiThread(object : Runnable {
            override fun run() {
                if (progressEvent.getProgress() == 100) {
                    // A non-zero lastId makes a later startStockSync skip the download and only
                    // query plans.
                    StockTakingApi.lastId = System.currentTimeMillis()
                    queryUnCompletePlan()
                } else if (progressEvent.getProgress() == -1) {
                    // Progress -1 puts back the table renamed by finishProductBatch and removes
                    // the backup copy.
                    DatabaseHelper.restoreFromBackup("productBatch")
                    DatabaseHelper.dropBackupTable("productBatch")
                    showToastRes(R.string.net_error_warning)
                    onLoadFailed()
                }
            }
        })
    }

    open fun onPlanNotJoined(syncStockTakingPlan: SyncStockTakingPlan?) {
        // Unlike onUnfinishedPlan, this does not finish, so the screen stays open.
        ActivityNavigator.openProjectJoin(this, syncStockTakingPlan)
    }

    open fun onPlanJoinPending() {
        ActivityNavigator.openGroupJoinOrCreate(this)
        setResult(RESULT_OK)
        finish()
    }

    /** A plan saved on the till (a category or brand one) resumes its checking; false when there is none. */
    protected fun resumeSavedPlan(): Boolean {
        // Without a saved plan the caller falls back to the mode select.
        val plan = PosSettings.getSavedCheckPlan() ?: return false
        // -9998 is the brand plan type
        if (plan.planType == -9998) {
            StockTakingPlanState.loadAllBrands()
        } else {
            StockTakingPlanState.initPlanCategories(plan)
        }
        StockTakingPlanState.plan = plan

        onUnfinishedPlan(StockTakingPlanState.plan)
        return true
    }

    open fun onNoPlan() {
        if (resumeSavedPlan()) {
            return
        }
        // This screen stays to take the plan the mode select creates (request 190).
        ActivityNavigator.openCheckModeSelect(this)
        setResult(RESULT_OK)
    }

    open fun onUnfinishedPlan(syncStockTakingPlan: SyncStockTakingPlan?) {
        // Default route for every resumable plan: open the progress screen with it and close with
        // RESULT_OK.
        ActivityNavigator.openProgress(this, syncStockTakingPlan)
        setResult(RESULT_OK)
        finish()
    }

    open fun showStateAnimation() {
        // The loading text covers both the download and the plan query; it is dismissed when the
        // plan query answers.
        showLoadingRes(R.string.get_stock_taking)
    }

    open fun onLoadFailed() {
        // Every failure path ends here; the default closes the screen with a cancel result.
        finishWithCancel()
    }

    override fun onFirstFocus(): Boolean {
        // Unsent tickets must be acknowledged first; confirming starts the sync, while the
        // temporary stock-taking tables are cleared only on the path with no unsent tickets.
        if (DatabaseHelper.countUnsentTickets() > 0) {
            val dialog: WarningDialog2 =
                WarningDialog2.newInstanceByMsgRes(R.string.ticket_not_upload_warning)
            dialog.setCloseVisible(false)
            dialog.setListener(object : BaseDialogFragment.DialogListener {
                override fun onOpened() {
                    onLoadFailed()
                }

                override fun onResult(intent: Intent?) {
                    startStockSync()
                }

                override fun onCancelled() {
                    onLoadFailed()
                }
            })
            dialog.showFromActivity(this)
        } else {
            // Leftover participant batch stock items and stock-taking batch items are cleared
            // before a new download.
            TempParticipantBatchStockItemTable.getInstance().clearTable()
            StockTakingProductBatchItemDao.getInstance().clearTable()
            startStockSync()
            return super.onFirstFocus()
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 190) {
            // The created plan is counted on; without one this screen closes.
            if (resultCode == RESULT_OK) onUnfinishedPlan(StockTakingPlanState.plan) else finish()
            return
        }
        if (requestCode == 189) {
            // On OK the joined plan comes back in the "plan" extra and opens the progress screen
            // with the join flag; the screen finishes either way.
            if (resultCode == RESULT_OK) {
                val plan = intent?.getSerializableExtra("plan") as SyncStockTakingPlan
                ActivityNavigator.openProgressWithJoin(this, plan, true)
            }
            finish()
            return
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }
}
