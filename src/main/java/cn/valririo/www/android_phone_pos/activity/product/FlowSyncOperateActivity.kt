/*
 * Shows one stock flow sync record passed in the intent and lets the user toggle scan-check,
 * accurate-check and camera-scan settings, print it, or refuse it. Refusal runs in a fixed order:
 * cashier authorization when needed, then a remark typed on another screen, then a server query
 * for the flow's current status. Only if the server still shows the flow as open does a second
 * request send the refusal. HTTP replies and loading events arrive through the Otto bus and are
 * matched by request tags built from the activity tag. The record's confirmed and hasSent fields
 * are written locally through SyncDao and TableSyncRecord, and the record is handed back to the
 * caller when the screen closes.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncStockFlow
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.SyncDao
import cn.valririo.www.database.TableSyncRecord
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.hardware.scanner.CameraScanner
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.HttpExecutor
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.FlowSyncPrintEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkSync
import com.squareup.otto.Subscribe
import java.io.Serializable

class FlowSyncOperateActivity : BaseActivity() {


    /**
     * One listener serves the three checkboxes and both buttons, dispatching by view id. Each
     * checkbox writes its new state to PosSettings, and onCreate reads the boxes back from there
     * the next time the screen opens.
     */
    private val onClickListener = View.OnClickListener { v ->
        when (v.id) {

            R.id.scanCheckCb -> {
                // Scan check carries accurate check with it: both the box and the setting follow
                // the scan-check state. So ticking scan check also ticks accurate check, and
                // unticking it clears both. Accurate check can still be changed on its own
                // afterwards.
                PosSettings.setScanCheck((findViewById<View>(R.id.scanCheckCb) as CheckBox).isChecked)
                (findViewById<View>(R.id.accurateCheckCb) as CheckBox).isChecked = (findViewById<View>(R.id.scanCheckCb) as CheckBox).isChecked
                PosSettings.setAccurateCheck((findViewById<View>(R.id.scanCheckCb) as CheckBox).isChecked)
            }

            R.id.accurateCheckCb -> PosSettings.setAccurateCheck((findViewById<View>(R.id.accurateCheckCb) as CheckBox).isChecked)

            R.id.printBtn -> {
                // Nothing is printed here; the event goes on the bus for whichever subscriber
                // handles FlowSyncPrintEvent.
                val event = FlowSyncPrintEvent()
                BusProvider.getInstance().post(event)
            }

            R.id.refuseBtn -> onRefuse()

            R.id.cameraScanCb -> PosSettings.setCameraScan((findViewById<View>(R.id.cameraScanCb) as CheckBox).isChecked)

            else -> {
            }
        }
    }

    /**
     * Set from the "sdkSync" intent extra in onCreate. Any confirmed value other than 0 is treated
     * as already settled: refuse is disabled and the check rows are hidden.
     */
    private lateinit var sdkSync: SdkSync
    // Confirmed status sent to the server when the sync is updated
    private var targetConfirmed: Int = 0
    /**
     * Last remark text from the remark screen, kept even when that screen is cancelled. It is
     * passed back to that screen as the "remark" extra on the next attempt.
     */
    private var remark: String? = null
    /**
     * Created by confirmSync under the sync-confirm tag, so LoadingEvents posted later with that
     * tag belong to the same refusal attempt.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Becomes true only when a sync-confirm LoadingEvent with callBackCode 1 arrives. It decides
     * whether finishWithCancel reports RESULT_OK.
     */
    private var confirmFinished: Boolean = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flow_sync_operate)
        // Registering on the bus is what lets onHttpRespond and onLoadingEvent receive events.
        registerBus()

        // The cast throws if the extra is missing or holds another type, so callers must always
        // supply it.
        sdkSync = intent.getSerializableExtra("sdkSync") as SdkSync
        if (sdkSync.confirmed != 0) {
            (findViewById<View>(R.id.refuseBtn) as Button).isEnabled = false
        }

        if (AppSettings.hideRefuse) {
            (findViewById<View>(R.id.refuseBtn) as Button).visibility = View.GONE
        }

        // Sync type 12 gets the flow-in wording on the buttons and descriptions; every other type
        // gets the flow-out wording.
        if (sdkSync.syncTypeNumber == 12) {
            (findViewById<View>(R.id.printBtn) as Button).setText(R.string.print_flow_in)
            (findViewById<View>(R.id.refuseBtn) as Button).text = getString(R.string.refuse_flow_in)

            (findViewById<View>(R.id.scan_check_tv) as TextView).text = getString(R.string.flow_in_scan_check_description)
            (findViewById<View>(R.id.accurate_check_tv) as TextView).text = getString(R.string.flow_in_accurate_check_description)
        } else {
            (findViewById<View>(R.id.printBtn) as Button).setText(R.string.print_flow_out)
            (findViewById<View>(R.id.refuseBtn) as Button).text = getString(R.string.refuse_flow_out)

            (findViewById<View>(R.id.scan_check_tv) as TextView).text = getString(R.string.flow_out_scan_check_description)
            (findViewById<View>(R.id.accurate_check_tv) as TextView).text = getString(R.string.flow_out_accurate_check_description)
        }

        // A settled record hides the scan and accurate check rows, since those options only matter
        // before confirmation.
        if (sdkSync.confirmed != 0) {
            (findViewById<View>(R.id.scanCheckLl) as LinearLayout).visibility = View.GONE
            findViewById<View>(R.id.scanCheckDv).visibility = View.GONE
            (findViewById<View>(R.id.accurateCheckLl) as LinearLayout).visibility = View.GONE
        }

        (findViewById<View>(R.id.scanCheckCb) as CheckBox).isChecked = PosSettings.isScanCheck()
        (findViewById<View>(R.id.accurateCheckCb) as CheckBox).isChecked = PosSettings.isAccurateCheck()

        (findViewById<View>(R.id.cameraScanCb) as CheckBox).isChecked = PosSettings.isCameraScan()
        // The camera-scan option is shown only when a scanner other than CameraScanner is set
        val hasScanner = RamState.scanner != null && RamState.scanner !is CameraScanner
        (findViewById<View>(R.id.cameraScanLl) as LinearLayout).visibility = if (hasScanner) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cameraScanDv).visibility = if (hasScanner) View.VISIBLE else View.GONE

        (findViewById<View>(R.id.scanCheckCb) as CheckBox).setOnClickListener(onClickListener)
        (findViewById<View>(R.id.accurateCheckCb) as CheckBox).setOnClickListener(onClickListener)
        (findViewById<View>(R.id.cameraScanCb) as CheckBox).setOnClickListener(onClickListener)

        (findViewById<View>(R.id.printBtn) as Button).setOnClickListener(onClickListener)
        (findViewById<View>(R.id.refuseBtn) as Button).setOnClickListener(onClickListener)
        if (sdkSync.confirmed != 0) {
            (findViewById<View>(R.id.refuseBtn) as Button).isEnabled = false
        }
    }

    override fun onTitleLeftClick(v: View) {
        super.onTitleLeftClick(v)
    }

    private fun onRefuse() {
        if (sdkSync != null) {
            // targetConfirmed is set before any check, so every refusal attempt sends 2 as the new
            // status.
            targetConfirmed = 2
            if (sdkSync.confirmed == 0) {
                // Only type 12 requires the permission check. A cashier without it must authorize
                // in AuthDialog; the remark screen opens only from onAuthorized, and cancelling
                // the dialog drops the attempt.
                if (sdkSync.syncTypeNumber == 12 && !RamState.hasCashierAuth(1356752396878970742L)) {
                    val authDialog = AuthDialog.newInstance(1356752396878970742L)
                    authDialog.setListener(object : AuthDialog.AuthCallback {
                        override fun onAuthorized(cashier: SdkCashier) {
                            openRemarkInput()
                        }

                        override fun onCancel() {
                        }
                    })
                    authDialog.show(this@FlowSyncOperateActivity)
                    return
                }

                openRemarkInput()
            } else {
                showShortMessage(R.string.order_already_done)
            }
        } else {
            showShortMessage(R.string.not_select_order)
        }
    }

    /**
     * Starts the remark screen with the refusal title and any earlier remark. The reply comes back
     * through onActivityResult.
     */
    private fun openRemarkInput() {
        val intent = Intent(this@FlowSyncOperateActivity, CommRemarkInputActivity::class.java)
        intent.putExtra("title", resources.getString(R.string.product_flow_refuse_title))
        intent.putExtra("remark", remark)
        ActivityNavigator.start(this@FlowSyncOperateActivity, intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            107 -> if (resultCode == Activity.RESULT_OK) {
                // A confirmed remark is kept on the sync and starts the server check; the sync is
                // marked refused only once the server takes the refusal (markRefused).
                remark = data!!.getStringExtra("remark")
                sdkSync.setRemarks(remark)

                confirmSync(sdkSync)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled remark screen still returns the typed text, which is kept so the
                // next attempt starts from it. Both branches expect data to be non-null.
                remark = data!!.getStringExtra("remark")
            }
        }
    }

    /**
     * First server step: asks for the flow that matches the sync uid. addTag registers the
     * getFlowStatus tag, which onHttpRespond checks before acting on a reply.
     */
    private fun confirmSync(sdkSync: SdkSync) {
        val syncUid = sdkSync.uid
        val url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockFlow/queryStockFlowBySyncUid")
        // A new HashMap copies CachedValues, so adding syncUid leaves the shared map untouched.
        val params = HashMap<String, Any>(ApiUrls.CachedValues)
        params["syncUid"] = syncUid
        val request = ApiRequest<SyncStockFlow>(url, params, SyncStockFlow::class.java, tag + "getFlowStatus")
        ManagerApp.requestQueue().add(request)
        addTag(tag + "getFlowStatus")
        loadingDialog = LoadingDialog.create(tag + "sync-confirm", AndroidUtil.getString(R.string.flow_ing))
        if (loadingDialog != null) {
            loadingDialog!!.show(this)
        }
    }

    @Subscribe
    fun onHttpRespond(helper: ApiRespondData<*>) {
        val tag = helper.tag
        // Replies whose tag this activity never registered are ignored. Two tags are routed here:
        // a getFlowStatus reply decides whether to send the refusal, and a successful sync-confirm
        // reply means the server accepted it.
        if (tags.contains(tag)) {
            dismissLoading()

            if (helper.isSuccess) {
                if (tag == this.tag + "sync-confirm") {
                    markRefused(tag)
                } else if (tag == this.tag + "getFlowStatus") {
                    val syncStockFlow = helper.result as? SyncStockFlow
                    if (syncStockFlow != null) {
                        val confirmed = syncStockFlow.confirmed
                        // A missing or 0 server status means the flow is still open, so the
                        // refusal is sent through updateConfirmed.
                        if (confirmed == null) {
                            updateConfirmed(sdkSync)
                        } else if (confirmed == 0) {
                            updateConfirmed(sdkSync)
                        } else {
                            // Any other server status means the flow was already settled
                            // elsewhere, so the local record takes the server's outcome. 1 stays
                            // 1, 2 stays 2, and 3 is stored as 2 with its own message. For
                            // example, server 3 gives confirmed 2, hasSent 1 and the
                            // stock_sync_accept_refuse text. Any other value leaves confirmed
                            // unchanged and the message null.
                            loadingDialog!!.dismissAllowingStateLoss()
                            var message: String? = null
                            if (confirmed == 1) {
                                message = getString(R.string.stock_sync_ok)
                                sdkSync.confirmed = 1
                            } else if (confirmed == 2) {
                                message = getString(R.string.stock_sync_refuse)
                                sdkSync.confirmed = 2
                            } else if (confirmed == 3) {
                                message = getString(R.string.stock_sync_accept_refuse)
                                sdkSync.confirmed = 2
                            }

                            sdkSync.hasSent = 1
                            val tableSyncRecord = TableSyncRecord.getInstance()
                            tableSyncRecord.save(sdkSync)

                            // TableSyncRecord is saved in both cases, but SyncDao is updated and
                            // the dialog shown only while the activity is active; otherwise a
                            // short message is shown.
                            if (isActive) {
                                SyncDao.getInstance().update(sdkSync)
                                val dialog = ConfirmDialog2.create(message)
                                dialog.setCancelOnOutside(true)
                                dialog.show(this)
                            } else {
                                showShortMessage(message)
                            }

                            (findViewById<View>(R.id.refuseBtn) as Button).isEnabled = false
                        }
                    } else {
                        // A reply that is not a SyncStockFlow is reported as a flow HTTP error.
                        loadingDialog!!.dismissAllowingStateLoss()
                        if (this.isActive) {
                            SyncDao.getInstance().update(sdkSync)
                            val dialog = ConfirmDialog2.create(R.string.http_error_flow)
                            dialog.setCancelOnOutside(true)
                            dialog.show(this)
                        } else {
                            showShortMessage(R.string.http_error_flow)
                        }
                    }
                }
            } else {
                // A network error shows the shared network dialog. Any other failure is posted as
                // a status-2 LoadingEvent carrying the server's messages under the loading
                // dialog's sync-confirm tag.
                if (helper.volleyError != null) {
                    loadingDialog!!.dismissAllowingStateLoss()
                    if (isActive) {
                        DialogHelper.getInstance().show(this)
                    } else {
                        showShortMessage(R.string.net_error_warning)
                    }
                } else {
                    val event = LoadingEvent()
                    event.setTag(this.tag + "sync-confirm")
                    event.status = 2
                    event.msg = helper.allErrorMessage
                    BusProvider.getInstance().post(event)
                }
            }
        }
    }

    /**
     * Sends the refusal on a clone, so the record keeps its current confirmed value until
     * markRefused runs after the server answers. json is cleared only on the clone. The cashier
     * uid comes from the logged-in cashier in RamState. If cloning fails, the error is only logged
     * and the loading state closed.
     */
    private fun updateConfirmed(sdkSync: SdkSync) {
        try {
            val syncCopy = sdkSync.clone() as SdkSync
            syncCopy.json = null
            syncCopy.confirmed = targetConfirmed

            val url = ApiUrls.buildApiUrl("auth/pad/sync/update/confirmed/")
            val params = HashMap<String, Any>(ApiUrls.CachedValues)
            params["sdkSync"] = syncCopy
            val cashier = RamState.cashierData.loginCashier
            params["cashierUid"] = cashier.uid

            val tag = this.tag + "sync-confirm"
            val request = ApiRequest<Any>(url, params, null, tag)
            ManagerApp.requestQueue().add(request)
            addTag(tag)
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            dismissLoading()
        }

    }

    /**
     * The database writes run on the HTTP executor, off the UI thread. The bus post and the button
     * change then run on the UI thread. The status-1 event with the reject_ok message reuses the
     * sync-confirm tag the loading dialog was created with.
     */
    private fun markRefused(tag: String) {
        HttpExecutor.getExecutor().execute {
            sdkSync.confirmed = targetConfirmed
            sdkSync.hasSent = 1
            SyncDao.getInstance().update(sdkSync)

            val tableSyncRecord = TableSyncRecord.getInstance()
            tableSyncRecord.save(sdkSync)

            runOnUiThread {
                val msg = AndroidUtil.getString(R.string.reject_ok)
                val event = LoadingEvent()
                event.setTag(tag)
                event.status = 1
                event.msg = msg
                BusProvider.getInstance().post(event)

                (findViewById<View>(R.id.refuseBtn) as Button).isEnabled = false
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Only a callBackCode 1 event for this screen's sync-confirm tag marks the refusal as
        // finished.
        if (event.callBackCode == 1 && event.tag == tag + "sync-confirm") {
            confirmFinished = true
        }
    }

    /**
     * Always returns the record as "sdkSync", including any confirmed and hasSent changes. The
     * result code is RESULT_OK only after confirmFinished was set; otherwise it is
     * RESULT_CANCELED.
     */
    override fun finishWithCancel() {
        val data = Intent()
        data.putExtra("sdkSync", sdkSync as Serializable)
        if (confirmFinished) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED, data)
            finish()
        }
    }

    companion object {
    }
}
