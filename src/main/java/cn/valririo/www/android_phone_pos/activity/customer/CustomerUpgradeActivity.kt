/*
 * Lets a cashier move a customer to a paid membership category, take payment and record the
 * upgrade. The category list is fetched on first focus and filtered to paid-upgrade levels. The OK
 * button leads to a pay-type screen. Its result sends the flow either to an external payment
 * launcher, a code-scan screen or a direct upgrade request. Server replies arrive on the event bus
 * as ApiRespondData and are accepted only for tags this activity registered with addTag. They are
 * turned into LoadingEvent posts that drive the loading dialog, the cancel flow and finally
 * setResult/finish.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.AppBuildConfig
import cn.valririo.www.android_phone_pos.activity.ActivityDialogHolder
import cn.valririo.www.android_phone_pos.activity.checkout.PayStarter
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.hardware.payment_equipment.PayResult
import cn.valririo.www.hardware.receipt.CashDrawerTask
import cn.valririo.www.hardware.receipt.UpgradePrintTask
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.CustomerUpgrade
import cn.valririo.www.mo.SaleGuiderType
import cn.valririo.www.mo.SdkSaleGuider
import app.customer.CustomerHelper
import cn.valririo.www.order.OnlinePayRequests
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.service.hardware.HardwareService
import app.util.DeviceUtil
import app.json.JsonHelper
import app.util.ListUtils
import app.util.NumberUtils
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerCategory
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkTicketPayment
import com.squareup.otto.Subscribe
import me.grantland.widget.AutofitTextView

class CustomerUpgradeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Payment id for the current attempt. It is regenerated on each category click, on each
     * pay-type result, after a failed payment and when a cancel callback returns code 1. It is
     * sent as paymentId, passed to cancelOnlinePayment and passed to callThirdPayment, so it must
     * not change between submitting a payment and cancelling it.
     */
    private var uid: Long = 0
    /**
     * Code returned by the scan screen; null means the upgrade is submitted without a scanned
     * code.
     */
    private var scanCode: String? = null
    /**
     * Passed unchanged to UpgradePrintTask; nothing shown here assigns it.
     */
    private var TYPE_UPGRADE: Int = 0
    private lateinit var sdkCustomer: SdkCustomer
    /**
     * Defaults to the first entry of RamState.payMethods until a pay-type or payment result
     * replaces it.
     */
    private var sdkCustomerPayMethod: SdkCustomerPayMethod = RamState.payMethods[0]
    private var categories: List<SdkCustomerCategory>? = null
    private var selectedCategory: SdkCustomerCategory? = null
    private var categoryAdapter: CommonAdapter<SdkCustomerCategory>? = null
    private val upgradeMode: Int = 1
    private var sdkGuider: SdkGuider? = null
    private var printReceipt: Boolean = false
    private var loadingDialog: LoadingDialog? = null
    private var guiders: List<SdkGuider>? = null
    /**
     * Suffix for scan-path request tags; onHttpRespond matches it by equality and onLoadingEvent
     * by substring.
     */
    private val posScanClientTag: String = "posScanClient"
    /**
     * Retry resubmits with the last scanCode after clearing isFirstRequest; success runs
     * completeUpgradeFlow.
     */
    private var payResponseHandler: ActivityDialogHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_update)
        registerBus()

        val titleTv = findViewById<AutofitTextView>(R.id.title_tv)
        titleTv.setText(R.string.customer_update_title)

        val okUpdateTv = findViewById<TextView>(R.id.ok_update_tv)
        okUpdateTv.visibility = View.VISIBLE

        sdkCustomer = intent.getSerializableExtra("sdkCustomer") as SdkCustomer

        val listView = findViewById<ListView>(R.id.update_ls)
        // The list only gets an adapter after categories arrive, so a click always indexes the
        // filtered list shown. Redrawing makes convert move the check mark to the new item.
        listView.setOnItemClickListener { parent, view, position, id ->
            selectedCategory = categories!![position]
            categoryAdapter!!.notifyDataSetChanged()
            uid = NumberUtils.generateUid()
        }

        payResponseHandler = object : ActivityDialogHolder(this) {
            override fun onRetry(respondTag: String) {
                isFirstRequest = false
                submitUpgrade(scanCode)
            }

            override fun onSuccess(respondTag: String) {
                completeUpgradeFlow()
            }
        }

        okUpdateTv.setOnClickListener(this)
    }

    /**
     * Categories are requested here rather than in onCreate, once the window first gains focus.
     */
    override fun onFirstFocus(): Boolean {
        requestCategories()
        return super.onFirstFocus()
    }

    private fun openPaySelector() {
        // Null when no guider was chosen, otherwise a one-element list holding it.
        val guiderList = sdkGuider?.let {
            arrayListOf(it)
        }
        ActivityNavigator.startPayTypeSelect(this, selectedCategory!!.purchaseAmount, 5, true, guiderList)
    }

    override fun onClick(v: View?) {
        // Drops repeated taps so the pay screen is not opened twice.
        if (DeviceUtil.isFastClick()) {
            return
        }

        if (selectedCategory != null) {
            val customerCategory = sdkCustomer.sdkCustomerCategory
            if (customerCategory != null) {
                // Example: with a current discount of 80 and a selected discount of 95, 80 < 95
                // shows the warning. Only its onOpenSettings callback continues to the pay screen;
                // cancel and quit leave the user here.
                if (customerCategory.discount < selectedCategory!!.discount) {
                    val customerDialog = ConfirmDialog2.newInstance(getString(R.string.current_discount_better))
                    customerDialog.show(this)
                    customerDialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onCancel2() {

                        }

                        override fun onQuit() {

                        }

                        override fun onOpenSettings(intent: Intent?) {
                            openPaySelector()
                        }
                    })
                    return
                }
            }

            // Reached when the customer has no category yet or the current discount is not lower.
            openPaySelector()
        } else {
            showShortMessage(R.string.please_select_customer_level)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            39 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A result under request code 39 carries the chosen pay type, an optional
                    // single guider and the print flag; printing defaults to true when the extra
                    // is missing.
                    sdkCustomerPayMethod = data!!.getSerializableExtra("payType") as SdkCustomerPayMethod
                    uid = NumberUtils.generateUid()

                    sdkGuider = data.getSerializableExtra("singleGuider") as? SdkGuider
                    guiders = sdkGuider?.let { listOf(it) }

                    printReceipt = data.getBooleanExtra("have2Print", true)

                    // 应该走第三方调起支付。否则直接后台调用更新会员
                    val payMethod = sdkCustomerPayMethod.code
                    // The external launcher is used only if third-party pay is built in and either
                    // the code is 3 outside the "sunmi" app name or the code is listed in
                    // RamState.thirdPartyPayCodes. Any other method goes straight to submitUpgrade
                    // with no scanned code.
                    if ((payMethod != null && payMethod == 3 && AppSettings.appName != "sunmi" || RamState.thirdPartyPayCodes.contains(payMethod)) && AppBuildConfig.HAS_THIRD_PARTY_PAY) {
                        if (checkReady()) {
                            PayStarter.startPay(this, uid, selectedCategory!!.purchaseAmount, sdkCustomerPayMethod, null, null, 16845)
                        }
                    } else {
                        scanCode = null
                        payResponseHandler!!.isFirstRequest = true
                        submitUpgrade(scanCode)
                    }
                }
            }

            220, 221 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Both 220 and 221 deliver the scanned code in the "data" extra, and a fresh
                    // request is started with it.
                    scanCode = data!!.getStringExtra("data")
                    payResponseHandler!!.isFirstRequest = true
                    submitUpgrade(scanCode)
                }
            }

            16841 -> {
                Logger.debug("resultCode = $resultCode")
                // The pay result is read before resultCode is checked, so this branch expects data
                // to be present on failure too.
                val payResult = data!!.getSerializableExtra("payResultData") as PayResult
                if (Activity.RESULT_OK == resultCode) {
                    showShortMessage(R.string.pay_success)

                    val payType = data.getSerializableExtra("pay_type") as SdkTicketPayment
                    // The returned payment code picks the matching local pay method, which is then
                    // used in the upgrade record, receipt and cashier totals.
                    applyPayMethod(payType)

                    scanCode = null
                    payResponseHandler!!.isFirstRequest = true
                    submitUpgrade(scanCode)
                } else {
                    showToastText(payResult.errorMsg)
                    // A failed payment gets a new id so the next attempt does not reuse it.
                    uid = NumberUtils.generateUid()
                }
            }
        }
    }


    /**
     * Chooses one of three paths. Methods other than 11, 13 or general open pay with no code call
     * payUpgradeCategory directly. Any call carrying a code posts to PosScanClient. Those three
     * kinds with no code yet open the scan screen. Example: code 11 first opens the scan screen,
     * and the 220 result calls back here with the code, taking the PosScanClient path.
     */
    private fun submitUpgrade(code: String?) {
        val payMethod = sdkCustomerPayMethod.code
        if (payMethod != 11 && payMethod != 13 && !sdkCustomerPayMethod.isGeneralOpenPay || code != null) {
            // Registering this tag lets onHttpRespond accept the reply and route it to
            // completeUpgradeFlow.
            val tag = tag + "upgradeCustomerCategory"

            if (code == null) {
                showUpgradeDialog(payMethod!!, sdkCustomerPayMethod, tag)

                val customerUpgrade = buildUpgradeRecord()
                CustomerHelper.payUpgradeCategory(customerUpgrade, tag)
                addTag(tag)
            } else {
                val scanTag = this.tag + posScanClientTag
                showUpgradeDialog(payMethod!!, sdkCustomerPayMethod, scanTag)

                // The upgrade record travels inside the payment request as JSON in extraData,
                // keyed payUpGradeCategoryDto, so the server can apply it once payment succeeds.
                val upgradeParams = HashMap<String, Any>(ApiUrls.CachedValues)

                val customerUpgrade = buildUpgradeRecord()
                upgradeParams["payUpGradeCategoryDto"] = customerUpgrade
                val request: ApiRequest<Any>?

                if (payMethod == 11 || payMethod == 13 || sdkCustomerPayMethod.isGeneralOpenPay) {
                    val payMethodName = sdkCustomerPayMethod.name
                    val url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/UnifiedPayment/PosScanClient")
                    Logger.debug("DDDDDD url = $url")
                    val params = HashMap<String, Any>(ApiUrls.CachedValues)


                    // paymentId is the activity uid, the same value later sent to
                    // cancelOnlinePayment.
                    val paymentId = uid.toString()
                    val totalAmount = selectedCategory!!.purchaseAmount

                    params["totalAmount"] = totalAmount
                    params["paymentId"] = paymentId

                    params["paymethod"] = payMethodName
                    params["code"] = code

                    val extraData = JsonHelper.getInstance().toJson(upgradeParams)
                    params["extraData"] = extraData
                    params["businessType"] = "customerupgradecategory"
                    val cashierData = RamState.cashierData
                    // cashierNumber is added only when the whole cashier, login and job number
                    // chain is non-null.
                    cashierData?.loginCashier?.jobNumber?.let {
                        params["cashierNumber"] = it
                    }
                    val serialNumber = DeviceUtil.getSerialNumber()
                    params["remark"] = serialNumber

                    request = ApiRequest<Any>(url, params, null, scanTag)
                    request.setRetryPolicy(ApiRequest.getDefaultRetryPolicy())
                } else {
                    request = null
                }

                ManagerApp.getRequestQueue().add(request)
                addTag(scanTag)
            }
        } else {
            ActivityNavigator.startScanCode(this, sdkCustomerPayMethod, selectedCategory!!.purchaseAmount, false)
        }
    }

    /**
     * Each call makes a record with its own fresh uid, separate from the payment uid. Only the
     * first guider is attached, as type RANDOM with appendMode 0.
     */
    private fun buildUpgradeRecord(): CustomerUpgrade {
        val customerUpgrade = CustomerUpgrade()
        customerUpgrade.uid = NumberUtils.generateUid()
        customerUpgrade.customerUid = sdkCustomer.uid
        customerUpgrade.upgradePayAmount = selectedCategory!!.purchaseAmount
        customerUpgrade.payMethodCode = sdkCustomerPayMethod.code
        customerUpgrade.datetime = DeviceUtil.getDateTimeStr()
        customerUpgrade.customerCategoryUid = selectedCategory!!.uid
        customerUpgrade.cashierUid = RamState.cashierData.loginCashier.uid

        if (ListUtils.isNotEmpty(guiders)) {
            val sdkSaleGuider = SdkSaleGuider()
            sdkSaleGuider.guiderUid = guiders!![0].uid
            sdkSaleGuider.guiderType = SaleGuiderType.RANDOM.toString()
            sdkSaleGuider.appendMode = 0

            customerUpgrade.guider = sdkSaleGuider
        }
        return customerUpgrade
    }

    /**
     * Example: the cancel path calls this with payType 1 and a null method. 1 is neither 11 nor 13
     * and the method check is skipped, so action is 0.
     */
    private fun showUpgradeDialog(payType: Int, payMethod: SdkCustomerPayMethod?, tag: String) {
        // 1: online payment that can be canceled, 0: plain request
        val action: Int = if (payType == 11 || payType == 13 || payMethod != null && payMethod.isGeneralOpenPay) {
            1
        } else {
            0
        }
        loadingDialog = LoadingDialog.newInstance(tag, getString(R.string.customer_upgrade), action)
        loadingDialog!!.show(this)
    }

    /**
     * Runs after the upgrade is confirmed: from the dialog holder's success, from a successful
     * upgrade reply, or when a cancel finds the payment already made. It records the amount in the
     * cashier data and queues a receipt. Without a receipt, it opens the cash drawer only for pay
     * code 1. It then reports the payment through callThirdPayment with the current uid.
     */
    private fun completeUpgradeFlow() {
        val cashierData = RamState.cashierData
        cashierData.updateCustomer(selectedCategory!!.purchaseAmount, sdkCustomerPayMethod)

        if (printReceipt) {
            val reprintTask = UpgradePrintTask(TYPE_UPGRADE, RamState.cashierData.loginCashier, sdkCustomer, selectedCategory)
            reprintTask.payType = sdkCustomerPayMethod.displayName
            HardwareService.getInstance().addPrintJob(reprintTask)
        } else if (sdkCustomerPayMethod.code != null && sdkCustomerPayMethod.code == 1) {
            val cashDrawerTask = CashDrawerTask.newInstance()
            HardwareService.getInstance().addPrintJob(cashDrawerTask)
        }

        CustomerHelper.callThirdPayment(selectedCategory!!.purchaseAmount, sdkCustomerPayMethod, uid, "会员付费升级")
    }

    @Subscribe
    fun onHttpRespond(response: ApiRespondData<*>) {
        val tag = response.tag

        // Replies for tags this activity did not register, including other screens' requests, are
        // ignored.
        if (!tags.contains(tag)) {
            return
        }

        if (response.isSuccess) {
            // The cancel tag is removed so a later duplicate reply is ignored.
            if (tag == this.tag + "onlinePayCancel") {
                tags.remove(tag)
                val cancelResult = response.result as SdkOnlinePayCancelResult
                Logger.debug("cancelResult = $cancelResult")
                val loadingEvent = LoadingEvent()

                if (cancelResult != null) {
                    // A payment found already made maps to status 3, while not paid or no result
                    // maps to status 1. The fields are filled only while a dialog exists, but the
                    // event is posted either way.
                    if (cancelResult.isPayed) {
                        if (loadingDialog != null) {
                            loadingEvent.tag = tag
                            loadingEvent.status = 3
                            loadingEvent.msg = getString(R.string.pay_success_already)
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingEvent.tag = tag
                            loadingEvent.status = 1
                            loadingEvent.msg = getString(R.string.pay_cancel_already)
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingEvent.tag = tag
                        loadingEvent.status = 1
                        loadingEvent.msg = getString(R.string.pay_cancel_already)
                    }
                }

                BusProvider.getInstance().post(loadingEvent)
            } else if (tag.contains(this.tag + "getCustomerCategories")) {
                dismissLoading()
                val data = response.result as Array<SdkCustomerCategory>
                categories = data.toList()

                val list = ArrayList<SdkCustomerCategory>()
                for (category in categories!!) {
                    if (sdkCustomer.sdkCustomerCategory != null) {
                        // Keeps only categories with payUpgrade 1, minus the customer's current
                        // one. Example: A(payUpgrade 1, uid 5), B(payUpgrade 0), C(payUpgrade 1,
                        // uid 7), with the customer in uid 5, leaves [C].
                        if (category.payUpgrade == 1 && sdkCustomer.sdkCustomerCategory.uid != category.uid) {
                            list.add(category)
                        }
                    } else {
                        if (category.payUpgrade == 1) {
                            list.add(category)
                        }
                    }
                }
                categories = list

                initCategoryAdapter()
                val listView = findViewById<ListView>(R.id.update_ls)
                listView.adapter = categoryAdapter
            } else if (tag == this.tag + posScanClientTag || tag == this.tag + "upgradeCustomerCategory") {
                // The upgrade is recorded before the success event is posted, so the dialog's
                // later callback finds the work done.
                completeUpgradeFlow()

                val loadingEvent = LoadingEvent()
                loadingEvent.tag = tag
                loadingEvent.status = 1
                loadingEvent.type = 0
                loadingEvent.msg = getString(R.string.customer_upgrade_success)
                BusProvider.getInstance().post(loadingEvent)
            }
        } else {
            // A network failure closes both loading UIs and ends the flow. It shows a warning
            // dialog while active, otherwise a toast.
            if (response.volleyError != null) {
                dismissLoading()

                loadingDialog?.dismissAllowingStateLoss()

                if (isActive) {
                    val warningDialog = DialogHelper.newInstance()
                    warningDialog.setListener(EmptyDialogListener())
                    warningDialog.show(this)
                } else {
                    showShortMessage(R.string.net_error_warning)
                }

                return
            }
            // Server-side errors on the upgrade tags become a status 2 event carrying the server
            // message, shown by the loading dialog.
            if (tag.contains(this.tag + "getCustomerCategories")) {
                dismissLoading()
            } else if (tag.contains(this.tag + "upgradeCustomerCategory") || tag.contains(this.tag + posScanClientTag)) {
                val loadingEvent = LoadingEvent()
                loadingEvent.tag = tag
                loadingEvent.status = 2
                loadingEvent.type = 0
                loadingEvent.msg = response.allErrorMessage
                BusProvider.getInstance().post(loadingEvent)
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        val tag = loadingEvent.tag

        // Matches by substring without the activity prefix, so it catches events for both the
        // direct and scan upgrade tags.
        if (tag.contains("upgradeCustomerCategory") || tag.contains(posScanClientTag)) {
            when (loadingEvent.callBackCode) {
                1 -> {
                    // The customer is returned to the caller with the new category already set.
                    sdkCustomer.sdkCustomerCategory = selectedCategory
                    val data = Intent()
                    data.putExtra("sdkCustomer", sdkCustomer)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }

            when (loadingEvent.actionCode) {
                1 -> {
                    // Cancelling opens a new canceling dialog and asks the server to cancel the
                    // payment stored under uid. Its reply comes back under the onlinePayCancel tag
                    // registered below.
                    loadingDialog = LoadingDialog.newCancelingInstance(this.tag + "onlinePayCancel", getString(R.string.cancel))
                    loadingDialog!!.show(this)
                    OnlinePayRequests.cancelOnlinePayment("$uid", null, this.tag)
                    addTag(this.tag + "onlinePayCancel")
                }
            }
        } else if (tag == this.tag + "onlinePayCancel") {
            Logger.debug("TAG_ONLINE_PAY_CANCEL = $loadingEvent")
            when (loadingEvent.callBackCode) {
                1 -> {
                    // After a confirmed cancel, a new id keeps the next attempt from reusing the
                    // cancelled payment.
                    uid = NumberUtils.generateUid()
                }
                2 -> {

                }
                // Code 4 treats the cancelled payment as already made. It shows a fresh dialog
                // under the direct upgrade tag, records the upgrade and posts the same success
                // event a normal reply would.
                4 -> {
                    val upgradeTag = this.tag + "upgradeCustomerCategory"

                    showUpgradeDialog(1, null, upgradeTag)
                    completeUpgradeFlow()

                    val successEvent = LoadingEvent()
                    successEvent.tag = upgradeTag
                    successEvent.status = 1
                    successEvent.type = 0
                    successEvent.msg = getString(R.string.customer_upgrade_success)
                    BusProvider.getInstance().post(successEvent)
                }
            }
        }
    }

    /**
     * Picks the first pay method whose code equals the payment's code. The current method is kept
     * if payType is null or nothing matches.
     */
    private fun applyPayMethod(payType: SdkTicketPayment?) {
        if (payType != null) {
            val code = payType.payMethodCode
            for (payMethod in RamState.payMethods) {
                if (code == payMethod.code) {
                    sdkCustomerPayMethod = payMethod
                    Logger.debugTagged("dev", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.name)
                    break
                }
            }
        }
    }

    /**
     * The tag is registered so the reply passes the filter in onHttpRespond.
     */
    private fun requestCategories() {
        showLoadingRes(R.string.get_customer_category)

        val tag = tag + "getCustomerCategories"
        CustomerHelper.getCustomerCategories(tag)
        addTag(tag)
    }

    private fun initCategoryAdapter() {
        categoryAdapter = object : CommonAdapter<SdkCustomerCategory>(this, categories, R.layout.adapter_customer_update) {
            override fun convert(helper: ViewHolder, item: SdkCustomerCategory, position: Int) {
                // The check mark uses identity, so the selection must be an element of the same
                // categories list the adapter holds.
                helper.setSelect(R.id.check_iv, item === selectedCategory)
                helper.setText(R.id.name_tv, item.name)
                helper.setText(R.id.info_msg_tv, getString(R.string.customer_ctg_discount, NumberUtils.formatDecimal(item.discount)))
                helper.setText(R.id.price_tv, AppConstants.currencySymbol + NumberUtils.formatDecimal(item.purchaseAmount))
            }
        }
    }

    /**
     * Gives the network warning dialog a listener whose callbacks do nothing.
     */
    private class EmptyDialogListener : BaseDialogFragment.ActionListener {
        override fun onCancel2() {

        }

        override fun onQuit() {

        }

        override fun onOpenSettings(intent: Intent?) {

        }
    }
}
