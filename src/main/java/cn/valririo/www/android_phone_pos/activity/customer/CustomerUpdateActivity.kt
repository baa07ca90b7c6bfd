/*
 * Lets a cashier move a customer into a paid customer category. The list of categories is
 * requested on first focus, then the cashier picks one, chooses a pay method and sends the upgrade
 * to the server. HTTP replies arrive on the Otto bus in onHttpRespond and are matched by request
 * tag. Each reply is turned into a LoadingEvent for the loading dialog, and the dialog's answer
 * comes back through onLoadingEvent, which either finishes with RESULT_OK and the updated customer
 * or starts an online-pay cancel. selectCategory, payMethod, currentPaymentId, pendingData and
 * guiders are shared by every step and must be set before upgradeCustomer runs.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.AppBuildConfig as BuildConfig
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator as PayDialogs
import app.customer.CustomerHelper as PosApi
import cn.valririo.www.order.OnlinePayRequests as PosTracker
import app.log.Logger as AppLog
import cn.valririo.www.hardware.receipt.UpgradePrintTask as CustomerUpgradeEvent
import cn.valririo.www.hardware.receipt.CashDrawerTask as PayNotifyEvent
import cn.valririo.www.http.ApiUrls as ApiConfig
import cn.valririo.www.http.ApiRequest as PosJsonRequest
import app.util.ListUtils as CollectionUtil
import app.util.NumberUtils as CommonUtil
import app.json.JsonHelper as GsonUtil
import app.util.DeviceUtil as SystemUtil
import com.squareup.otto.Subscribe
import cn.valririo.www.android_phone_pos.activity.RespondCallback
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutLauncher
import cn.valririo.www.android_phone_pos.activity.comm.CommDialogs
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.CommonDialog
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import android.os.Build
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.hardware.payment_equipment.PayResultData
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CustomerUpgrade
import cn.valririo.www.mo.SaleGuiderType
import cn.valririo.www.mo.SdkSaleGuider
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.service.hardware.HardwareService as ServiceBus
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerCategory
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkTicketPayment
import com.android.volley.Request
import me.grantland.widget.AutofitTextView

class CustomerUpdateActivity : BaseActivity(), View.OnClickListener {
    /**
     * Receives every HTTP result posted on the bus and returns early unless this screen registered
     * the tag through addRequestTag, so replies meant for other screens are ignored. It then
     * branches on the tag: online-pay cancel, the category list, or the upgrade (direct or
     * scan-to-pay).
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        if (!requestTags.contains(tag)) {
            return
        }

        if (data.isSuccess) {
            // 在线取消
            if (tag == tagPrefix + "onlinePayCancel") {
                // The tag is dropped so that a second delivery of the same cancel reply is
                // ignored.
                requestTags.remove(tag)

                val cancelResult = data.result as SdkOnlinePayCancelResult
                AppLog.debug("cancelResult = $cancelResult")
                val loadingEvent = LoadingEvent()
                if (cancelResult != null) {
                    if (cancelResult.isPayed) {
                        // The event fields are filled only when a loading dialog exists; otherwise
                        // an event with default fields is still posted below. Status 3 goes with
                        // the already-paid message and status 1 with the already-cancelled
                        // message.
                        if (null != loadingDialog) {
                            loadingEvent.tag = tag
                            loadingEvent.status = 3
                            loadingEvent.msg = getString(R.string.pay_success_already)
                        }
                    } else {
                        if (null != loadingDialog) {
                            loadingEvent.tag = tag
                            loadingEvent.status = 1
                            loadingEvent.msg = getString(R.string.pay_cancel_already)
                        }
                    }
                } else {
                    if (null != loadingDialog) {
                        loadingEvent.tag = tag
                        loadingEvent.status = 1
                        loadingEvent.msg = getString(R.string.pay_cancel_already)
                    }
                }
                BusProvider.getInstance().post(loadingEvent)
            } else if (tag.contains(tagPrefix + "getCustomerCategories")) {
                dismissLoading()
                categories = (data.result as Array<SdkCustomerCategory>).toList()
                // Keeps only categories with payUpgrade == 1 and drops the customer's current
                // category; with no current category, every purchasable one stays. Example:
                // current uid 5 and list uids 5, 7, 9, all with payUpgrade 1, leaves 7 and 9.
                categories = categories!!.filter { it.payUpgrade == 1 && if (sdkCustomer!!.sdkCustomerCategory != null) sdkCustomer!!.sdkCustomerCategory.uid != it.uid else true }
                // The adapter is built only after categories has been filtered, because it is
                // handed that list.
                initCategoryAdapter()
                findViewById<ListView>(R.id.update_ls).adapter = categoryAdapter
            } else if (tag == tagPrefix + posScanTag || tag == tagPrefix + "upgradeCustomerCategory") {
                // Both the direct upgrade and the scan-to-pay request end here on success.
                // afterUpgrade runs the receipt and payment notification, then a status 1 success
                // event is posted to the dialog.
                afterUpgrade()

                val loadingEvent = LoadingEvent()
                loadingEvent.tag = tag
                loadingEvent.status = 1
                loadingEvent.type = 0
                loadingEvent.msg = getString(R.string.customer_upgrade_success)
                BusProvider.getInstance().post(loadingEvent)
            }
        } else {
            // A network-level failure closes both the loading indicator and the dialog, then shows
            // the warning dialog while the activity is active and a toast otherwise.
            if (data.volleyError != null) {
                dismissLoading()
                loadingDialog?.dismissAllowingStateLoss()
                if (isActive) {
                    val warningDialog = NetWarningDialogFragment.newInstance()
                    warningDialog.setDialogCallback(NetWarningDialogCallback())
                    warningDialog.showIn(this)
                } else {
                    toast(R.string.net_error_warning)
                }
            } else if (tag.contains(tagPrefix + "getCustomerCategories")) {
                dismissLoading()
            } else if (tag.contains(tagPrefix + "upgradeCustomerCategory")
                    || tag.contains(tagPrefix + posScanTag)) {
                // The server rejected the upgrade, so status 2 carries the server's error text to
                // the loading dialog.
                val loadingEvent = LoadingEvent()
                loadingEvent.tag = tag
                loadingEvent.status = 2
                loadingEvent.type = 0
                loadingEvent.msg = data.allErrorMessage
                BusProvider.getInstance().post(loadingEvent)
            }
        }
    }

    /**
     * Every callback method here does nothing; the warning dialog is only informative.
     */
    class NetWarningDialogCallback : CommonDialog.DialogCallback {
        override fun onDismiss() {
            return
        }

        override fun onConfirm(data: Intent) {
        }

        override fun onCancel() {
            return
        }
    }

    override fun onFirstFocus(): Boolean {
        // Categories are fetched once the window first gains focus; requestCategories shows its
        // own loading indicator.
        requestCategories()

        return super.onFirstFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 39 brings back the chosen pay method, an optional single guider and the print
        // flag.
        if (requestCode == 39) {
            if (resultCode == RESULT_OK) {
                payMethod = data!!.getSerializableExtra("payType") as SdkCustomerPayMethod
                // A fresh payment id is drawn each time a pay method is chosen.
                currentPaymentId = CommonUtil.generateUid()
                singleGuider = data.getSerializableExtra("singleGuider") as? SdkGuider
                // guiders ends up with zero or one element; buildUpgradeRequest reads it.
                guiders = singleGuider?.let { listOf(it) }
                // Receipts print unless the caller explicitly passes false.
                printReceipt = data.getBooleanExtra("have2Print", true)

                val code = payMethod.code

                // Code 3 on a device whose brand is not sunmi, or any code in thirdPartyPayCodes,
                // goes to the external checkout when HAS_THIRD_PARTY_PAY is set. Otherwise the
                // code falls through to the direct upgrade below.
                if ((code == 3 && Build.BRAND != "sunmi")
                        || RamState.thirdPartyPayCodes.contains(code)) {
                    if (BuildConfig.HAS_THIRD_PARTY_PAY) { // 有第三方插件
                        if (checkReady()) {
                            CheckoutLauncher.startPay(this, currentPaymentId,
                                    selectCategory!!.purchaseAmount, payMethod, null, null,
                                    CustomerUpdateActivity.REQUEST_PAY_THIRD_PARTY)
                        }
                        // This returns whether or not checkReady passed, so no upgrade request is
                        // sent on this path; if checkReady fails, nothing happens at all.
                        return
                    }
                }

                // A null pendingData means no scanned code. upgradeCustomer then either opens the
                // scanner (codes 11, 13 or general open pay) or sends the plain upgrade. respond
                // is set to true before every attempt.
                pendingData = null
                respondCallback!!.respond = true
                upgradeCustomer(pendingData)
            }
        } else if (requestCode == 220 || requestCode == 221) {
            if (resultCode == RESULT_OK) {
                // Requests 220 and 221 return a scanned code in the "data" extra, and a non-null
                // code makes upgradeCustomer send the scan-to-pay request.
                pendingData = data!!.getStringExtra("data")
                respondCallback!!.respond = true
                upgradeCustomer(pendingData)
            }
        } else if (requestCode == 16841) {
            AppLog.debug("resultCode = $resultCode")
            // The result is read before resultCode is checked because the failure branch needs its
            // error message.
            val payResultData = data!!.getSerializableExtra("payResultData") as PayResultData

            if (RESULT_OK == resultCode) {
                toast(R.string.pay_success)
                val sdkTicketPayment = data.getSerializableExtra("pay_type") as SdkTicketPayment
                // Swaps payMethod for the one the checkout actually used before the upgrade is
                // recorded.
                applyTicketPayment(sdkTicketPayment)
                pendingData = null
                respondCallback!!.respond = true
                upgradeCustomer(pendingData)
            } else {
                showToastText(payResultData.getErrorMessage())
                // After a failed checkout, the next attempt uses a new payment id.
                currentPaymentId = CommonUtil.generateUid()
            }
        }
    }

    /**
     * A null ticket does nothing, and a code with no match in RamState.payMethods leaves payMethod
     * unchanged.
     */
    private fun applyTicketPayment(ticketPayment: SdkTicketPayment?) {
        ticketPayment?.also {
            val payMethodCode = it.payMethodCode
            run {
                RamState.payMethods.forEach { sdkCustomerPayMethod ->
                    if (payMethodCode == sdkCustomerPayMethod.code) {
                        payMethod = sdkCustomerPayMethod
                        AppLog.debugTagged("dev", " sdkCustomerPayMethod name = ${payMethod.name}")
                        // This return leaves applyTicketPayment itself, not just the lambda, so
                        // only the first matching entry is used.
                        return
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Ignores rapid repeated taps.
        if (SystemUtil.isFastClick()) {
            return
        }

        if (selectCategory != null) {
            val curCategory = sdkCustomer!!.sdkCustomerCategory
            // canUpdate is true when the current discount compares greater than or equal to the
            // selected one, or when the customer has no category. Example: current 90 against
            // selected 85 is true and goes straight to payment; current 80 against selected 95
            // asks for confirmation first.
            val canUpdate = if (curCategory != null) {
                curCategory.discount.compareTo(selectCategory!!.discount) >= 0
            } else {
                true
            }

            if (canUpdate) {
                showPayDialog()
            } else {
                // Confirming still proceeds to payment; cancel and dismiss leave the screen as it
                // is.
                val dialog = CommDialogs.newInstance(getString(R.string.current_discount_better))
                dialog.showIn(this)
                dialog.setDialogCallback(object : CommonDialog.DialogCallback {
                    override fun onDismiss() {
                        return
                    }

                    override fun onConfirm(data: Intent?) {
                        showPayDialog()
                    }

                    override fun onCancel() {
                        return
                    }
                })
            }
        } else {
            toast(R.string.please_select_customer_level)
        }
    }

    /**
     * Read from the intent in onCreate; its category is replaced by selectCategory before it is
     * returned as the result.
     */
    private var sdkCustomer: SdkCustomer? = null
    private var categories : List<SdkCustomerCategory>? = null
    /**
     * Set by a list tap. The adapter compares it by identity, so it must be an element of
     * categories.
     */
    private var selectCategory: SdkCustomerCategory? = null
    private var categoryAdapter: CommonAdapter<SdkCustomerCategory>? = null
    /**
     * Regenerated on each list selection, pay method choice, failed checkout and successful
     * cancel. It is sent as paymentId and used to cancel an online payment.
     */
    private var currentPaymentId: Long = 0
    /**
     * Its respond flag is set to true before each upgrade attempt, and onRetry clears it and
     * resends.
     */
    private var respondCallback: RespondCallback? = null
    /**
     * Holds the scanned payment code; null means a direct upgrade with no scan.
     */
    private var pendingData: String? = null
    /**
     * Starts as the first entry of RamState.payMethods when the activity is created.
     */
    private var payMethod = RamState.payMethods[0]
    private var singleGuider: SdkGuider? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Never reassigned here, so CustomerUpgradeEvent always gets 0.
     */
    private var actionType = 0
    private var printReceipt = false
    private var guiders: List<SdkGuider>? = null
    /**
     * Tag suffix that tells the scan-to-pay request apart from the direct upgrade.
     */
    private val posScanTag = "posScanClient"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_update)
        initBaseView()
        // Registers on the bus so that the @Subscribe methods receive events.
        registerBus()

        val titleTv = findViewById<AutofitTextView>(R.id.title_tv)
        titleTv.setText(R.string.customer_update_title)
        val updateTv = findViewById<TextView>(R.id.ok_update_tv)
        updateTv.visibility = View.VISIBLE

        // customer
        sdkCustomer = intent.getSerializableExtra("sdkCustomer") as SdkCustomer

        // list
        findViewById<ListView>(R.id.update_ls).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            selectCategory = categories!![position]
            // Redraws the list so the check mark moves to the tapped row.
            categoryAdapter!!.notifyDataSetChanged()
            currentPaymentId = CommonUtil.generateUid()
        }

        // 管理消息回调
        respondCallback = object : RespondCallback(this) {
            // A retry resends using whatever pendingData currently holds.
            override fun onRetry(respondTag: String) {
                respond = false
                upgradeCustomer(pendingData)
            }

            override fun onSuccess(respondTag: String) {
                afterUpgrade()
            }
        }

        updateTv.setOnClickListener(this)
    }

    private fun initCategoryAdapter() {
        categoryAdapter = object : CommonAdapter<SdkCustomerCategory>(this, categories, R.layout.adapter_customer_update) {
            override fun convert(holder: ViewHolder, item: SdkCustomerCategory, position: Int) {
                holder.run {
                    // Identity comparison; only the exact instance stored in selectCategory is
                    // shown as checked.
                    setSelect(R.id.check_iv, item === selectCategory)
                    setText(R.id.name_tv, item.name)
                    setText(R.id.info_msg_tv, getString(R.string.customer_ctg_discount, CommonUtil.formatDecimal(item.discount)))
                    setText(R.id.price_tv, AppConstants.currencySymbol + CommonUtil.formatDecimal(item.purchaseAmount))
                }
            }
        }
    }

    private fun requestCategories() {
        showLoadingRes(R.string.get_customer_category)
        // The same tag is registered afterwards so that onHttpRespond accepts the reply.
        val tag = tagPrefix + "getCustomerCategories"
        PosApi.getCustomerCategories(tag)
        addRequestTag(tag)
    }

    private fun showPayDialog() {
        // This local list shadows the field and stays null when no single guider was chosen.
        var guiders: ArrayList<SdkGuider>? = null
        singleGuider?.apply {
            guiders = ArrayList<SdkGuider>(1)
            guiders?.add(this)
        }
        PayDialogs.startPayTypeSelect(this, selectCategory!!.purchaseAmount, 5, true, guiders)
    }

    private fun showLoading(code: Int, payType: SdkCustomerPayMethod?, tag: String) {
        // The online-cancel flag is 1 for codes 11 and 13 or a general open-pay method, and 0
        // otherwise. With a null payType only the code counts, so showLoading(1, null, …) gives 0.
        val isOnlineCancelShow: Int = if (code == 11 || code == 13 || payType != null && payType.isGeneralOpenPay) {
            1
        } else {
            0
        }
        val dialogMsg = getString(R.string.customer_upgrade)
        loadingDialog = LoadingDialog.newInstance(tag, dialogMsg, isOnlineCancelShow)
        loadingDialog!!.showIn(this)
    }

    /**
     * There are three paths. A scan-type method with no code opens the scanner and returns without
     * a request. A null pendingData sends payUpgradeCategory directly. A non-null pendingData
     * builds the scan-to-pay request under the posScanClient tag.
     */
    private fun upgradeCustomer(pendingData: String?) {
        val code = payMethod!!.code

        if (code == 11 || code == 13 || payMethod!!.isGeneralOpenPay) {
            if (pendingData == null) {
                PayDialogs.startScanCode(this, payMethod, selectCategory!!.purchaseAmount, false)
                return
            }
        }

        val tag = tagPrefix + "upgradeCustomerCategory"
        if (pendingData == null) {
            showLoading(code, payMethod, tag)
            PosApi.payUpgradeCategory(buildUpgradeRequest(), tag)
            addRequestTag(tag)
        } else {
            // pos扫服务端接口
            val tag = tagPrefix + posScanTag
            showLoading(code, payMethod, tag)
            // Starts from a copy of CachedValues and adds the upgrade DTO; the whole map is
            // serialized to JSON as extraData.
            val body = HashMap<String, Any>(ApiConfig.CachedValues)
            body["payUpGradeCategoryDto"] = buildUpgradeRequest()

            var request: Request<*>? = null
            if (code == 11 || code == 13 || payMethod!!.isGeneralOpenPay) {
                val payTypeStr = payMethod!!.name
                val url = ApiConfig.concatUrl(ApiConfig.StoreApiUrl, "pos/v1/UnifiedPayment/PosScanClient")
                AppLog.debug("DDDDDD url = $url")
                val jsonBody = HashMap<String, Any>(ApiConfig.CachedValues)
                jsonBody.put("totalAmount", selectCategory!!.purchaseAmount)
                // The payment id is sent as a string, the same form later used to cancel it.
                jsonBody.put("paymentId", currentPaymentId.toString() + "")
                jsonBody.put("paymethod", payTypeStr)
                jsonBody.put("code", pendingData)
                jsonBody.put("extraData", GsonUtil.getInstance().toJson(body))
                jsonBody.put("businessType", "customerupgradecategory")
                if (RamState.cashierData != null) {
                    // cashierNumber is added only when cashier data and a logged-in cashier are
                    // both present.
                    RamState.cashierData.loginCashier?.also {
                        jsonBody.put("cashierNumber", it.jobNumber)
                    }
                }
                jsonBody.put("remark", SystemUtil.getSerialNumber())

                request = PosJsonRequest<Any>(url, jsonBody, null, tag)
                request.setRetryPolicy(PosJsonRequest.getDefaultRetryPolicy())
            }

            // The request carries the scan tag, so its reply lands in the scan branch of
            // onHttpRespond.
            ManagerApp.getRequestQueue().add(request)
            addRequestTag(tag)
        }
    }


    /**
     * Builds the server record from the current selection; every call draws a new uid, so a retry
     * sends a different record uid. Only the first guider is attached, typed RANDOM with
     * appendMode 0.
     */
    private fun buildUpgradeRequest(): CustomerUpgrade {
        val customerUpgradeForServer = CustomerUpgrade()
        customerUpgradeForServer.uid = CommonUtil.generateUid()
        customerUpgradeForServer.customerUid = sdkCustomer!!.uid
        customerUpgradeForServer.upgradePayAmount = selectCategory!!.purchaseAmount
        customerUpgradeForServer.payMethodCode = payMethod!!.code
        customerUpgradeForServer.datetime = SystemUtil.getDateTimeStr()
        customerUpgradeForServer.customerCategoryUid = selectCategory!!.uid
        customerUpgradeForServer.cashierUid = RamState.cashierData.loginCashier.uid

        if (CollectionUtil.hasItems(guiders)) {
            val sdkSaleGuider = SdkSaleGuider().apply {
                this.guiderUid = guiders!![0].uid
                this.guiderType = SaleGuiderType.RANDOM.toString()
                this.appendMode = 0
            }
            customerUpgradeForServer.guider = sdkSaleGuider
        }
        return customerUpgradeForServer
    }

    /**
     * Handles answers from the loading dialog. On upgrade tags, callBackCode 1 stores the new
     * category and finishes with RESULT_OK, while actionCode 1 opens a cancel dialog and asks the
     * server to cancel currentPaymentId.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        val tag = event.tag
        // No tagPrefix is used here, so any tag containing these substrings matches.
        if (tag.contains("upgradeCustomerCategory") || (tag.contains(posScanTag))) {
            if (event.callBackCode == 1) {
                sdkCustomer!!.sdkCustomerCategory = selectCategory
                val data = Intent()
                data.putExtra("sdkCustomer", sdkCustomer)
                setResult(RESULT_OK, data)
                finish()
            }

            if (event.actionCode == 1) {
                loadingDialog = LoadingDialog.newCancelInstance(tagPrefix + "onlinePayCancel", getString(R.string.cancel))
                loadingDialog!!.showIn(this)
                PosTracker.cancelOnlinePayment(currentPaymentId.toString() + "", null, tagPrefix)
                addRequestTag(tagPrefix + "onlinePayCancel")
            }
        } else if (tag == tagPrefix + "onlinePayCancel") {
            AppLog.debug("TAG_ONLINE_PAY_CANCEL = $event")
            // callBackCode 1 draws a new payment id for the next attempt. Code 4 is handled as a
            // successful upgrade: it shows the upgrade dialog, runs afterUpgrade and posts the
            // success event.
            if (event.callBackCode == 1) {
                currentPaymentId = CommonUtil.generateUid()
            } else if (event.callBackCode == 4) {
                showLoading(1, null, tagPrefix + "upgradeCustomerCategory")
                afterUpgrade()

                val loadingEvent = LoadingEvent()
                loadingEvent.tag = tagPrefix + "upgradeCustomerCategory"
                loadingEvent.status = 1
                loadingEvent.type = 0
                loadingEvent.msg = getString(R.string.customer_upgrade_success)
                BusProvider.getInstance().post(loadingEvent)
            }
        }
    }

    /**
     * When printReceipt is set, queues a receipt task labelled with the pay method's display name.
     * Otherwise only pay method code 1 queues the PayNotifyEvent task. callThirdPayment runs in
     * every case.
     */
    private fun afterUpgrade() {
        if (printReceipt) {
            val customerUpdateEvent = CustomerUpgradeEvent(actionType, RamState.cashierData.loginCashier, sdkCustomer, selectCategory)
            customerUpdateEvent.setPayType(payMethod!!.displayName)
            ServiceBus.getInstance().enqueue(customerUpdateEvent)
        } else {
            if (1 == payMethod!!.code) {
                ServiceBus.getInstance().enqueue(PayNotifyEvent.newInstance())
            }
        }

        PosApi.callThirdPayment(selectCategory!!.purchaseAmount, payMethod, currentPaymentId, "会员付费升级")
    }

    companion object {
        /**
         * Request code passed to CheckoutLauncher.startPay for external checkout.
         */
        const val REQUEST_PAY_THIRD_PARTY = 16845
    }
}
