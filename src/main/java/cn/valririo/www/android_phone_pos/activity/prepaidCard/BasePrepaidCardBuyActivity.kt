/*
 * Sells prepaid cards: after a pay-method screen returns, it builds an activation request for the
 * selected cards. The request goes either straight to the batch-activation endpoint or, as JSON
 * extra data, inside an online payment. Responses arrive on the event bus in onHttpRespond, which
 * accepts only tags registered with addTag, then records the payment, prints or opens the drawer,
 * and calls the third-party payment hook. The loading dialog posts LoadingEvents back to
 * onLoadingEvent, which either closes the screen or starts cancelling the online payment.
 * sdkCustomerPayMethod, uid and selectedCards are shared by all these steps, so onActivityResult
 * must set the pay method before any of them runs.
 */
package cn.valririo.www.android_phone_pos.activity.prepaidCard

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.activity.ActivityDialogHolder
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.hardware.receipt.CashDrawerTask
import cn.valririo.www.hardware.receipt.PrepaidCardReceipt
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.PrepaidCard
import cn.valririo.www.mo.PrepaidCardInfo
import app.customer.CustomerHelper
import cn.valririo.www.order.OnlinePayRequests
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.service.hardware.HardwareService
import app.util.DeviceUtil
import app.json.JsonHelper
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import com.android.volley.DefaultRetryPolicy
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

/**
 * 预付卡（储值卡）购买基类
 * 统一管理收银、线上支付、打印流程。
 */
open class BasePrepaidCardBuyActivity : BaseActivity() {

    /**
     * Comes from the "singleGuider" result extra. Its uid is sent as guiderUid, or 0 when absent,
     * and it is attached to the receipt.
     */
    protected var guider: SdkGuider? = null
        private set

    /**
     * Created on first use in getCachedView; it maps view ids to the views already looked up.
     */
    private var viewCache: HashMap<Int, View>? = null

    protected var payCallback: cn.valririo.www.order.PayCallback? = null

    protected val code: String? = null

    private var loadingDialog: LoadingDialog? = null

    /**
     * Set only in onActivityResult; requestPay, sendPrintJob and both response handlers read it,
     * so none of them may run earlier.
     */
    protected lateinit var sdkCustomerPayMethod: SdkCustomerPayMethod

    /**
     * Payment id of the latest online attempt. It is regenerated for every online request and
     * after a non-network failure, and it is what cancelOnlinePay and callThirdPayment refer to.
     */
    protected var uid: Long = 0L
        private set

    /**
     * Built in onCreate: repay resends the payment, and onPaySuccess runs the same record, print
     * and notify steps as the direct success branch of onHttpRespond.
     */
    protected lateinit var onlinePayHelper: ActivityDialogHolder

    protected val prepaidCards: ArrayList<PrepaidCard> = ArrayList()

    /**
     * Read when totals, request bodies and receipts are built; subclasses fill it through
     * selectedCardsList, which returns this same list rather than a copy.
     */
    private val selectedCards = ArrayList<PrepaidCard>()

    /**
     * Cleared by repay, so resent payments no longer open a new pay dialog.
     */
    private var showDialog = true

    private val dialogTimeout = 10

    /**
     * From the "have2Print" extra. When false, sendPrintJob prints nothing and only opens the cash
     * drawer for pay code 1.
     */
    private var shouldPrint = true

    /**
     * Appended to the activity tag for requests, events and dialogs; handlers match on
     * contains(actionTag).
     */
    val actionTag: String = "buyPrepaidCard"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onlinePayHelper = object : ActivityDialogHolder(this) {
            override fun repay(respondTag: String) {
                showDialog = false
                requestPay(code)
            }

            override fun onPaySuccess(respondTag: String) {
                postLoadingEvent(tag + actionTag, R.string.buy_prepaid_card_success)
                RamState.cashierData.savePrepaidCardPayments(sdkCustomerPayMethod, totalAmount)
                sendPrintJob()
                CustomerHelper.callThirdPayment(totalAmount, sdkCustomerPayMethod, uid, "预付卡购买")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 39 with RESULT_OK starts payment. Printing defaults to on when the extra is
        // absent.
        if (requestCode == 39 && resultCode == RESULT_OK) {
            // With request 39 and RESULT_OK, the intent must be present and carry a payType extra,
            // or this line throws.
            sdkCustomerPayMethod = data!!.getSerializableExtra("payType") as SdkCustomerPayMethod
            // The safe cast leaves guider null when no guider was chosen.
            guider = data.getSerializableExtra("singleGuider") as? SdkGuider
            shouldPrint = data.getBooleanExtra("have2Print", true)
            // A null auth code makes online methods open the online-pay screen first instead of
            // sending anything.
            requestPay(null)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    protected val selectedCardsList: ArrayList<PrepaidCard>
        get() = selectedCards

    /** 计算待支付金额 */
    protected val totalAmount: BigDecimal
        get() {
            // Sums sellPrice over cards that have a rule and skips cards without one. Example:
            // cards priced 100 and 50 plus one without a rule give 150; an empty selection gives
            // ZERO.
            var total = BigDecimal.ZERO
            for (card in selectedCards) {
                val rule = card.sdkPrepaidCardRule
                if (rule != null) total = total.add(rule.sellPrice)
            }
            return total
        }

    /**
     * Builds the activation parameters shared by all three paths, sends them through one of these
     * paths depending on the pay method and AppSettings.xe, and registers the response tag.
     */
    protected fun requestPay(authCode: String?) {
        val payMethodCode: Int = sdkCustomerPayMethod.code
        // Codes 11, 12 and 13, as well as general open pay, count as online. Without an auth code
        // the method returns here with nothing sent.
        if (payMethodCode == 11 || payMethodCode == 13 || payMethodCode == 12 || sdkCustomerPayMethod.isGeneralOpenPay) {
            if (StringUtil.isNullOrEmpty(authCode)) {
                ActivityNavigator.startOnlinePay(this, sdkCustomerPayMethod, totalAmount, false)
                return
            }
        }
        // Copies the cached base values so that the entries added below do not change the shared
        // map.
        val params: MutableMap<String, Any?> = HashMap(ApiUrls.CachedValues)
        val guiderUid = guider?.uid ?: 0L
        var apiPayName: String = sdkCustomerPayMethod.apiName
        if (payMethodCode == 13) apiPayName = "微信"
        val infos = ArrayList<PrepaidCardInfo>()
        for (card in selectedCards) {
            // Unlike totalAmount, this loop requires every selected card to have a rule; a card
            // without one throws here.
            infos.add(PrepaidCardInfo(NumberUtils.generateUid(), card.uid, card.sdkPrepaidCardRule!!.sellPrice))
        }
        params["activateCardInfos"] = infos
        params["cashierUid"] = RamState.cashierData.loginCashier.uid
        params["payMethodCode"] = apiPayName
        params["guiderUid"] = guiderUid
        params["payMethodRealCode"] = payMethodCode
        // The buyer is sent only when a customer is attached with a non-zero uid.
        if (RamState.sessionData.saleData.customer != null &&
            RamState.sessionData.saleData.customer.uid != 0L) {
            params["buyerCustomerUid"] = RamState.sessionData.saleData.customer.uid
        }
        val requestTag = tag + actionTag
        val isOnline = payMethodCode == 11 || payMethodCode == 13 || payMethodCode == 12 || sdkCustomerPayMethod.isGeneralOpenPay
        // Offline methods activate the cards directly with the default retry policy.
        if (!isOnline) {
            val url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/prepaidCard/batchActivateCard")
            Logger.debug("jdo", "other url = $url")
            val request = ApiRequest<Any>(url, params, null, requestTag)
            request.setRetryPolicy(ApiRequest.DEFAULT_POLICY)
            ManagerApp.getRequestQueue().add(request)
        } else if (!AppSettings.xe) {
            val apiName: String = if (sdkCustomerPayMethod.isGeneralOpenPay) sdkCustomerPayMethod.name else apiPayName
            val url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/UnifiedPayment/PosScanClient")
            Logger.debug("jdo", "online url = $url")
            val body: MutableMap<String, Any?> = HashMap(ApiUrls.CachedValues)
            // Each attempt gets a fresh paymentId, so a later cancel targets this request.
            uid = NumberUtils.generateUid()
            body["totalAmount"] = totalAmount
            body["paymentId"] = uid
            body["paymethod"] = apiName
            body["code"] = authCode
            // The whole activation parameter map travels as JSON in extraData, tagged with
            // businessType "batchactivatecard".
            val extra = JsonHelper.getGson().toJson(params)
            body["extraData"] = extra
            body["businessType"] = "batchactivatecard"
            if (RamState.cashierData != null && RamState.cashierData.loginCashier != null) {
                body["cashierNumber"] = RamState.cashierData.loginCashier.jobNumber
            }
            body["remark"] = DeviceUtil.getSerialNumber()
            val request = ApiRequest<Any>(url, body, null, requestTag)
            request.setRetryPolicy(ApiRequest.ONLINE_PAY_POLICY)
            ManagerApp.getRequestQueue().add(request)
        } else {
            // On xe the same JSON extra goes through OnlinePayRequests with the very quick retry
            // policy.
            val extra = JsonHelper.getGson().toJson(params)
            uid = NumberUtils.generateUid()
            val retryPolicy: DefaultRetryPolicy = ApiRequest.ONLINE_PAY_POLICY_VERY_QUICK
            OnlinePayRequests.payOnlineFull(
                uid,
                authCode,
                totalAmount,
                payMethodCode,
                null,
                "batchactivatecard",
                extra,
                requestTag,
                retryPolicy
            )
        }
        // Without this registration, onHttpRespond would drop the response, because it only
        // handles tags in the tags set.
        addTag(requestTag)
        if (showDialog) {
            showPayDialog(payMethodCode, sdkCustomerPayMethod)
        }
    }

    private fun showPayDialog(payMethodCode: Int, sdkPayMethod: SdkCustomerPayMethod?) {
        // Codes 11 and 13 and general open pay use dialog mode 1; code 12 and offline methods use
        // mode 0.
        val isScanCode = payMethodCode == 11 || payMethodCode == 13 || sdkPayMethod?.isGeneralOpenPay == true
        val mode = if (isScanCode) 1 else 0
        loadingDialog = LoadingDialog.newInstance(tag + actionTag, getString(R.string.buy_prepaid_card), mode, dialogTimeout)
        loadingDialog!!.show(this)
    }

    /**
     * Posts a status 1 event with the given message, but only when a loading dialog has been
     * created.
     */
    private fun postLoadingEvent(eventTag: String?, msgRes: Int) {
        if (loadingDialog != null) {
            val e = LoadingEvent()
            e.tag = eventTag
            e.status = 1
            e.msg = getString(msgRes)
            BusProvider.getInstance().post(e)
        }
    }

    /**
     * Prints a receipt with the selected cards, the pay method's display name and the guider. When
     * printing is off, only pay code 1 opens the cash drawer.
     */
    protected fun sendPrintJob() {
        if (shouldPrint) {
            val receipt = PrepaidCardReceipt(
                RamState.cashierData,
                selectedCards,
                sdkCustomerPayMethod.displayName
            )
            receipt.setSdkGuider(guider)
            HardwareService.getInstance().addJob(receipt)
        } else {
            if (sdkCustomerPayMethod.code != null && sdkCustomerPayMethod.code == 1) {
                HardwareService.getInstance().addJob(CashDrawerTask.newInstance())
            }
        }
    }

    @Subscribe
    open fun onHttpRespond(data: ApiRespondData<*>) {
        val respTag = data.tag
        Logger.log(respTag + "raw=" + data.raw)
        dismissLoading()
        if (tags.contains(respTag)) {
            if (data.isSuccess) {
                if (respTag.contains(actionTag)) {
                    val payCode = sdkCustomerPayMethod.code
                    if (AppSettings.xe) {
                        // On xe, codes 11 and 13 and general open pay are passed to
                        // onlinePayHelper with 0 and skip the direct success steps below.
                        if (payCode == 11 || payCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay) {
                            onlinePayHelper.handleRespond(data, respTag, 0)
                            return
                        }
                    }
                    postLoadingEvent(tag + actionTag, R.string.buy_prepaid_card_success)
                    RamState.cashierData.savePrepaidCardPayments(sdkCustomerPayMethod, totalAmount)
                    sendPrintJob()
                    CustomerHelper.callThirdPayment(totalAmount, sdkCustomerPayMethod, uid, "预付卡购买")
                } else if (respTag == tag + "onlinePayCancel") {
                    // Removing the cancel tag makes any later response with this tag be ignored.
                    tags.remove(respTag)
                    if (AppSettings.xe) {
                        onlinePayHelper.handleRespond(data, respTag, 1)
                        return
                    }
                    val result = data.result as? SdkOnlinePayCancelResult
                    Logger.log("cancelResult = $result")
                    val e = LoadingEvent()
                    if (result != null) {
                        // The payment went through despite the cancel, so it is recorded, printed
                        // and reported with status 3. A null or unpaid result is treated as
                        // cancelled, with status 1.
                        if (result.isPayed) {
                            RamState.cashierData.savePrepaidCardPayments(sdkCustomerPayMethod, totalAmount)
                            sendPrintJob()
                            CustomerHelper.callThirdPayment(totalAmount, sdkCustomerPayMethod, uid, "预付卡购买")
                            if (loadingDialog != null) {
                                e.tag = respTag
                                e.status = 3
                                e.msg = getString(R.string.pay_success_already)
                            }
                        } else if (loadingDialog != null) {
                            e.tag = respTag
                            e.status = 1
                            e.msg = getString(R.string.pay_cancel_already)
                        }
                    } else if (loadingDialog != null) {
                        e.tag = respTag
                        e.status = 1
                        e.msg = getString(R.string.pay_cancel_already)
                    }
                    // The event is posted even when no dialog exists, in which case its fields are
                    // left unset.
                    BusProvider.getInstance().post(e)
                }
            } else {
                val volleyError = data.getVolleyError()
                dismissLoading()
                if (data.message != null) showShortMessage(data.message)
                // Network errors close the dialog and show a warning with a no-op listener. Other
                // errors get a fresh uid before onPayError, so a retry uses a new payment id.
                if (volleyError != null) {
                    loadingDialog?.dismissAllowingStateLoss()
                    NetWarningDialogFragment.newInstance().also {
                        it.setActionListener(NoOpDialogListener())
                        it.show(this)
                    }
                } else {
                    uid = NumberUtils.generateUid()
                    onlinePayHelper.onPayError(respTag, data.getAllErrorMessage())
                }
            }
        }
    }

    @Subscribe
    open fun onLoadingEvent(event: LoadingEvent) {
        val eventTag = event.tag
        if (eventTag.contains(actionTag)) {
            // callBackCode 1 returns RESULT_OK and closes the screen.
            if (event.callBackCode == 1) {
                setResult(RESULT_OK)
                finish()
            }
            if (event.actionCode == 1) {
                // Cancelling the queued purchase request keeps Volley from delivering its response
                // while the cancel is in progress.
                ManagerApp.getRequestQueue().cancelAll(tag + actionTag)
                loadingDialog = LoadingDialog.newCancelInstance(tag + "onlinePayCancel", getString(R.string.cancel))
                loadingDialog!!.show(this)
                cancelOnlinePay()
                addTag(tag + "onlinePayCancel")
            }
        } else if (eventTag == tag + "onlinePayCancel") {
            Logger.log("TAG_ONLINE_PAY_CANCEL = $event")
            if (event.callBackCode == 1) finishWithCancel()
        }
    }

    /**
     * Cancels by the uid of the latest attempt: by local order plus pay code on xe, and by payment
     * id string otherwise.
     */
    protected fun cancelOnlinePay() {
        if (AppSettings.xe) {
            OnlinePayRequests.cancelPaymentByLocalOrder(null, uid, sdkCustomerPayMethod.code, tag)
        } else {
            OnlinePayRequests.cancelOnlinePayment(uid.toString() + "", null, tag)
        }
    }

    /**
     * Looks each id up once with findViewById and reuses the stored view on later calls.
     */
    open fun getCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * 空的 BaseDialogFragment.ActionListener 实现
     */
    class NoOpDialogListener internal constructor() : BaseDialogFragment.ActionListener {
        override fun onCancel2() {}
        override fun onQuit() {}
        override fun onOpenSettings(intent: Intent) {}
    }
}
