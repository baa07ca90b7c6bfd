/*
 * Lets a cashier pick gift packages and quantities for a customer, then takes payment and records
 * the sale. Packages load on a background thread into a list whose adapter edits a
 * package-to-quantity map and the running totals. The buy button opens a pay-info screen whose
 * result (request code 39) sets the pay method, guider and print flag and starts payment by one of
 * several routes: an external pay launcher, a checkout payment screen that returns an auth code
 * (request code 220 or 221), an online pay request, or a direct purchase call. Replies and dialog
 * events arrive through otto @Subscribe handlers and go to OnlinePayResultHandler. A successful
 * purchase ends in finishPurchase, which updates cashier data and posts a print job.
 */
package cn.valririo.www.android_phone_pos.activity.customer.gift_bag

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.valririo.www.android_phone_pos.AppBuildConfig
import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.customer.CustomerHelper
import app.customer.OnlinePayApi
import app.data.dao.GiftPackageDao
import app.log.Logger
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.net.ThreadPools
import app.print.receipt.EmptyPrintJob
import app.print.receipt.GiftPackageReceipt
import app.util.DateUtil
import app.util.DeviceUtil
import app.json.JsonHelper
import app.util.NumberUtils
import app.util.StringUtil

import com.squareup.otto.Subscribe

import cn.valririo.www.android_phone_pos.activity.OnlinePayResultHandler
import cn.valririo.www.android_phone_pos.activity.checkout.ExtPayLauncher
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.hardware.payment_equipment.PayResultData
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.service.hang.BusService
import cn.valririo.www.vo.GiftPackageSellInfo
import cn.valririo.www.vo.GiftPackageSellInfoItem
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGiftPackage
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkTicketPayment

import me.grantland.widget.AutofitTextView

import java.math.BigDecimal

/**
 * The adapter writes the selection map and totals, and the payment code reads them. payMethod is
 * lateinit, so nothing that pays may run before the request-code 39 result has set it.
 */
class BuyGiftPackageActivity : BaseActivity(), View.OnClickListener {

    /**
     * Sent with online payments and used to query status on cancel. It gets a new timestamp id
     * after a failed response and after a cancel callback with code 1, so a later attempt never
     * reuses the old id.
     */
    private var paymentId: Long = 0

    /**
     * Cast from the "sdkCustomer" intent extra in loadData; a missing extra makes the non-null
     * cast throw when the screen starts.
     */
    private lateinit var customer: SdkCustomer

    /**
     * 选中的支付方式
     */
    private lateinit var payMethod: SdkCustomerPayMethod

    /**
     * 输入的付款码
     */
    private var authCode: String? = null

    /**
     * Set from the request-code 39 result. It is handed back to the pay-info screen on the next
     * buy click and copied onto every sell item.
     */
    private var guider: SdkGuider? = null

    /**
     * Overwritten from the "have2Print" extra, default true. finishPurchase uses it to choose
     * between a receipt and, for pay method code 1 only, an empty print job.
     */
    private var printReceipt = true

    /**
     * Assigned in onCreate after loadData and initViews. submitPayment dereferences it with !!.
     */
    private var respondHelper: OnlinePayResultHandler? = null

    /**
     * Stays null until the background query finishes; getCount returns 0 until then.
     */
    private var giftPackages: List<SdkGiftPackage>? = null

    /**
     * 选择的礼包和数量
     */
    private lateinit var selectGiftPackageQtyMap: MutableMap<SdkGiftPackage, BigDecimal>

    /**
     * Assigned only inside loadData's UI-thread callback, once the packages are loaded.
     */
    private lateinit var giftPackageAdapter: GiftPackageAdapter

    /**
     * Rebuilt from the selection map on every add or subtract click. For example, packages at
     * 12.50 x2 and 30 x1 give totalAmount 55.00 and totalQty 3.
     */
    private var totalAmount = BigDecimal.ZERO
    private var totalQty = BigDecimal.ZERO
    /**
     * Timeout passed to the payment progress dialog.
     */
    private val timeoutSeconds = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_gift_package)
        registerBus()
        findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.gift_package)

        loadData()
        initViews()

        respondHelper = object : OnlinePayResultHandler(this) {
            override fun retryQuery(tag: String) {
                // Clearing the flag before resubmitting stops submitPayment from opening a second
                // progress dialog for the retry.
                pollingEnabled = false
                submitPayment(authCode)
            }

            override fun onPaymentConfirmed(tag: String) {
                postSuccess(logTag + "buyGiftPackage", R.string.buy_gift_package_success)
            }
        }
    }

    /**
     * Creates a fresh paymentId and an empty selection for this screen. The DAO query runs on the
     * CPU pool with the loading indicator shown, and the adapter is built and attached on the UI
     * thread only after the list exists.
     */
    private fun loadData() {
        paymentId = NumberUtils.generateTimestampId()
        selectGiftPackageQtyMap = HashMap()
        customer = intent.getSerializableExtra("sdkCustomer") as SdkCustomer

        showLoadingDefault()
        ThreadPools.getCpuPool().execute {
            // Keeps only packages with sellPrice > 0 and showInRShop = 1.
            giftPackages = GiftPackageDao.getInstance().query("sellPrice>0 AND showInRShop = 1", null)
            runOnUiThread {
                dismissLoading()
                giftPackageAdapter = GiftPackageAdapter()
                val listView = findViewById<ListView>(R.id.ls)
                listView.adapter = giftPackageAdapter
            }
        }
    }

    /**
     * Puts the footer in its empty state: zero amount, zero quantity and a disabled bottom bar.
     * The adapter writes the same state when the selection becomes empty again.
     */
    private fun initViews() {
        val buyBtn = findViewById<Button>(R.id.buy_btn)
        buyBtn.setOnClickListener(this)

        val bottomRl = findViewById<RelativeLayout>(R.id.bottom_rl)
        bottomRl.isEnabled = false

        val amountTv = findViewById<TextView>(R.id.amount_tv)
        amountTv.text = AppConstants.currencySymbol + "0.00"
        val cartQtyTv = findViewById<TextView>(R.id.cart_qty_tv)
        cartQtyTv.text = getString(R.string.gift_package_qty, "0")

        val ls = findViewById<ListView>(R.id.ls)
        // Rows exist only after giftPackages is loaded, so the !! holds for any position that can
        // be clicked.
        ls.setOnItemClickListener { parent, view, position, id ->
            ActivityNavigator.openGiftPackageDetail(this, giftPackages!![position])
        }
    }

    /**
     * Needs at least one selected package. When DeviceUtil.isRequestLocked() is true, the click
     * does nothing. The pay-info screen receives the total, the constant 3, true, and the guider
     * wrapped in a one-element list, or null.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buy_btn -> {
                if (selectGiftPackageQtyMap.isEmpty()) {
                    showToastRes(R.string.select_gift_package_first)
                } else if (!DeviceUtil.isRequestLocked()) {
                    val guiders = if (guider != null) {
                        arrayListOf(guider!!)
                    } else null
                    ActivityNavigator.openPayInfo(this, totalAmount, 3, true, guiders)
                }
            }
        }
    }

    /**
     * Codes listed in RamState.rechargeExcludedCodes go to ExtPayLauncher only when
     * AppBuildConfig.HAS_THIRD_PARTY_PAY is true. In every other case the stored auth code is
     * cleared and submitPayment runs without one.
     */
    private fun payWithSelectedMethod() {
        if (RamState.rechargeExcludedCodes.contains(payMethod.code)) {
            if (AppBuildConfig.HAS_THIRD_PARTY_PAY) {
                ExtPayLauncher.startPayment(this, paymentId, totalAmount, payMethod, null, "购买礼包", 16842)
                return
            }
        }
        authCode = null
        submitPayment(null)
    }

    /**
     * Codes 11, 12 and 13, or a general open pay method, count as online pay. Without an auth code
     * these only open the checkout payment screen and return; its result later calls back in here
     * with the code. Otherwise a sell record is built and sent, always tagged logTag +
     * "buyGiftPackage", so onHttpResponse can match the reply.
     */
    private fun submitPayment(authCode: String?) {
        val payCode = payMethod.code
        val isOpenPay = payCode in arrayOf(11, 13, 12) || payMethod.isGeneralOpenPay()
        if (isOpenPay && StringUtil.isEmpty(authCode)) {
            ActivityNavigator.openCheckoutPayment(this, payMethod, totalAmount, false)
            return
        }
        val giftPackageSellInfo = GiftPackageSellInfo()
        val items = ArrayList<GiftPackageSellInfoItem>(1)
        // Makes one item per selected package, each with its own timestamp uid. The item total is
        // price times quantity, for example 12.50 x 2 gives 25.00.
        for (entry in selectGiftPackageQtyMap) {
            val item = GiftPackageSellInfoItem()
            item.guiders =  guider
            item.giftPackageSellInfoUid = NumberUtils.generateTimestampId()
            item.giftPackageSellPrice = entry.key.sellPrice
            item.giftPackageSellQuantity = entry.value
            item.giftPackageUid = entry.key.uid
            item.giftPackageUserId = entry.key.userId
            item.totalAmount = entry.key.sellPrice.multiply(item.giftPackageSellQuantity)
            items.add(item)
        }

        // The record carries the logged-in cashier, the customer, the pay method code, a new uid
        // and the total computed by the adapter.
        val loginCashier = RamState.cashierData.loginCashier
        giftPackageSellInfo.cashierUid = loginCashier.uid
        giftPackageSellInfo.customerUid = customer.uid
        giftPackageSellInfo.dateTime = DateUtil.now()
        giftPackageSellInfo.payMethodCode = payMethod.code
        giftPackageSellInfo.uid = NumberUtils.generateTimestampId()
        giftPackageSellInfo.items = items
        giftPackageSellInfo.totalAmount = totalAmount

        val requestTag = logTag + "buyGiftPackage"
        if (isOpenPay) {
            // Starts as a copy of ApiUrls.CachedValues plus the sell record. It is serialised to
            // JSON as the extra data on both online routes.
            val jsonMap = HashMap<String, Any>(ApiUrls.CachedValues)
            jsonMap["giftPackageSellInfo"] = giftPackageSellInfo

            // When AppSettings.pointExchangeEnabled is false, the request is posted directly to
            // the UnifiedPayment/PosScanClient endpoint with retryPolicy30s5. Otherwise
            // OnlinePayApi.payOnlineWithExtra sends it with retryPolicy10s17.
            if (!AppSettings.pointExchangeEnabled) {
                var payModeName = payMethod.apiName
                // General open pay methods send their name instead of apiName.
                if (payMethod.isGeneralOpenPay) {
                    payModeName = payMethod.name
                }
                val url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/UnifiedPayment/PosScanClient")
                Logger.error("chl", "online url = $url")
                val jsonParam = HashMap<String, Any?>(ApiUrls.CachedValues)
                jsonParam["totalAmount"] = totalAmount
                jsonParam["paymentId"] = paymentId.toString() + ""
                jsonParam["paymethod"] = payModeName
                jsonParam["code"] = authCode
                jsonParam["extraData"] = JsonHelper.getGson().toJson(jsonMap)
                jsonParam["businessType"] = "giftpackage"
                // cashierNumber is added only when both the cashier data and the login cashier are
                // non-null.
                if (RamState.cashierData != null &&
                    RamState.cashierData.loginCashier != null) {
                    jsonParam["cashierNumber"] = RamState.cashierData.loginCashier.jobNumber
                }
                jsonParam["remark"] = DeviceUtil.getRemark()
                val request = ApiRequest<Any>(url, jsonParam, null, requestTag)
                request.retryPolicy = ApiRequest.retryPolicy30s5()
                ManagerApp.getRequestQueue().add(request)
            } else {
                val extraData = JsonHelper.getGson().toJson(jsonMap)
                OnlinePayApi.payOnlineWithExtra(paymentId, authCode, totalAmount, payCode, null, "giftpackage", extraData, requestTag, ApiRequest.retryPolicy10s17())
            }
        } else {
            // Non-online methods call CustomerHelper.buyGiftPackage with the same tag.
            CustomerHelper.buyGiftPackage(giftPackageSellInfo, requestTag)
        }
        // Registers the tag; onHttpResponse ignores any reply whose tag was not added here.
        addRequestTag(requestTag)
        // The progress dialog opens only while polling is enabled, so a resubmission from
        // retryQuery opens no new dialog.
        if (respondHelper!!.pollingEnabled) {
            runOnUiThread {
                showPayDialog(payCode)
            }
        }
    }

    /**
     * Codes 11 and 13 get flag 1 and all others get 0. The dialog is tagged logTag +
     * "buyGiftPackage", the same tag onLoadingEvent matches for the purchase branch.
     */
    private fun showPayDialog(payMode: Int) {
        val dialogFlags = if (payMode == 11 || payMode == 13) {
            1
        } else 0
        respondHelper?.progressDialog = LoadingDialog.createWithFlags(
            logTag + "buyGiftPackage",
            getString(R.string.customer_detail_buy_gift_package),
            dialogFlags,
            timeoutSeconds
        )
        respondHelper?.progressDialog?.showFromActivity(this)
    }

    /**
     * Handles three results. A successful 220 or 221 supplies the auth code and resubmits. 16841
     * carries a PayResultData that must be present. A successful 39 carries the pay-info choices.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 220 || requestCode == 221)
            && resultCode == Activity.RESULT_OK) {
            authCode = data!!.getStringExtra("data")
            submitPayment(authCode)
        } else if (requestCode == 16841) {
            Logger.printChunked("resultCode = $resultCode")
            val payResultData = data!!.getSerializableExtra("payResultData") as PayResultData
            if (Activity.RESULT_OK == resultCode) {
                // Result code 0 means the external payment succeeded. The sale is then recorded
                // without an auth code, and the pay method may first be switched to the one the
                // launcher reports.
                if (payResultData.getResultCode() == 0) {
                    showToastRes(R.string.pay_success)
                    if (data.getSerializableExtra("pay_type") != null) {
                        val payType = data.getSerializableExtra("pay_type") as SdkTicketPayment
                        // The !! requires the returned payMethodCode to match one of
                        // RamState.payMethods.
                        payMethod = RamState.payMethods.find { it.code == payType.payMethodCode }!!
                    }
                    authCode = null
                    submitPayment(null)
                } else {
                    // Shows the launcher's error message when it gives one, and the generic
                    // failure text otherwise.
                    val payErrorMsg: String? = payResultData.getErrorMessage()
                    if (payErrorMsg != null) {
                        showToastText(payErrorMsg)
                    } else {
                        showToastRes(R.string.pay_fail)
                    }
                }
            } else {
                showToastText(payResultData.getErrorMessage())
            }
        } else if (requestCode == 39 && resultCode == Activity.RESULT_OK) {
            // The guider extra may be absent, so it is cast to a nullable type; a missing payType
            // extra makes its cast throw.
            payMethod = data!!.getSerializableExtra("payType") as SdkCustomerPayMethod
            guider = data.getSerializableExtra("singleGuider") as SdkGuider?
            printReceipt = data.getBooleanExtra("have2Print", true)

            payWithSelectedMethod()
        }
    }

    /**
     * Successful purchase replies go to dispatchPayStatus only when pointExchangeEnabled is on and
     * the method is 11, 13 or general open pay; any other success is posted at once. Cancel
     * replies and failures are handled below.
     */
    @Subscribe
    fun onHttpResponse(respondData: ApiRespondData<*>) {
        val tag = respondData.tag
        if (requestTags.contains(tag)) {
            if (respondData.isSuccess) {
                if (tag.contains("buyGiftPackage")) {
                    val payMode = payMethod.code
                    if (AppSettings.pointExchangeEnabled && (payMode == 11 || payMode == 13 || payMethod.isGeneralOpenPay)) {
                        respondHelper?.dispatchPayStatus(respondData, tag, 0)
                    } else {
                        respondHelper?.postSuccess(logTag + "buyGiftPackage", R.string.buy_gift_package_success)
                    }
                } else if (tag == logTag + "onlinePayCancel") {
                    // Removing the tag makes later replies with the cancel tag ignored.
                    requestTags.remove(tag)
                    if (AppSettings.pointExchangeEnabled) {
                        respondHelper?.dispatchPayStatus(respondData, tag, 1)
                        return
                    }
                    val cancelResult = respondData.result as SdkOnlinePayCancelResult
                    Logger.printChunked("cancelResult = $cancelResult")
                    // isPayed true means the payment went through despite the cancel. The sale is
                    // then recorded and a warning shown; otherwise the cancel is confirmed.
                    if (cancelResult.isPayed) {
                        finishPurchase()
                        respondHelper?.postWarning(tag, ViewUtil.getString2(R.string.pay_success_already))
                    } else {
                        respondHelper?.postSuccess(tag, R.string.pay_cancel_already)
                    }
                }
            } else {
                // A volleyError marks a network failure. The progress dialog is closed, then an
                // error dialog with empty callbacks is shown if the screen is resumed, or a toast
                // if not.
                if (respondData.volleyError != null) {
                    respondHelper?.progressDialog?.dismissAllowingStateLoss()
                    if (isResumed) {
                        val errorDialog = NetworkErrorHandler.create()
                        errorDialog.setListener(object : BaseDialogFragment.DialogListener {
                            override fun onResult(data: Intent) {
                            }

                            override fun onCancelled() {
                            }

                            override fun onOpened() {
                            }
                        })
                        errorDialog.showFromActivity(this)
                    } else {
                        showToastRes(R.string.net_error_warning)
                    }
                } else {
                    // A server-side failure gets a new paymentId, so the next attempt is sent
                    // under a different id.
                    paymentId = NumberUtils.generateTimestampId()
                    respondHelper?.postFailure(tag, respondData.allErrorMessage)
                }
            }
        }
    }

    /**
     * On the purchase tag, callBackCode 1 records the sale, returns RESULT_OK and closes the
     * screen. actionCode 1 cancels in-flight purchase requests, shows a cancel dialog, queries the
     * payment status and registers the cancel tag so the reply reaches onHttpResponse.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        val tag = event.tag
        if (tag.contains("buyGiftPackage")) {
            if (event.callBackCode == 1) { // 成功
                finishPurchase()
                setResult(Activity.RESULT_OK)
                finish()
            } else if (event.actionCode == 1) { // 取消
                ManagerApp.getRequestQueue().cancelAll(logTag + "buyGiftPackage")

                respondHelper?.progressDialog = LoadingDialog.create(logTag + "onlinePayCancel", getString(R.string.cancel))
                respondHelper?.progressDialog?.showFromActivity(this)

                respondHelper?.queryPayStatus(paymentId, payMethod.code)
                addRequestTag(logTag + "onlinePayCancel")
            }
        } else if (tag == logTag + "onlinePayCancel") {
            Logger.printChunked("TAG_ONLINE_PAY_CANCEL = $event")
            // A cancel callback with code 1 gets a fresh paymentId for any later attempt.
            if (event.callBackCode == 1) {
                paymentId = NumberUtils.generateTimestampId()
            }
        }
    }

    /**
     * Passes the total and pay method to RamState.cashierData.buyGiftPackage, then posts to
     * BusService: a GiftPackageReceipt from the selection map when printing is on, an
     * EmptyPrintJob when printing is off and the code is 1, and nothing otherwise.
     */
    private fun finishPurchase() {
        RamState.cashierData.buyGiftPackage(totalAmount, payMethod)
        if (printReceipt) {
            val payOnsaleEvent = GiftPackageReceipt(selectGiftPackageQtyMap, payMethod, customer)
            BusService.getInstance().post(payOnsaleEvent)
        } else {
            if (payMethod.code == 1) {
                val printEmpty = EmptyPrintJob.getInstance()
                BusService.getInstance().post(printEmpty)
            }
        }
    }

    /**
     * Rows come straight from giftPackages. The add and subtract icons share one click listener;
     * R.id.tag_action tells them apart and the plain tag carries the package.
     */
    inner class GiftPackageAdapter : BaseAdapter(), View.OnClickListener {

        private val inflater: LayoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private val addActionTag = 0
        private val subActionTag = 1

        /**
         * Reports 0 rows while packages are still loading.
         */
        override fun getCount(): Int {
            return giftPackages?.size ?: 0
        }

        override fun getItem(position: Int): SdkGiftPackage {
            return giftPackages!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses an inflated row and its holder when one is given. bind runs on every call, so a
         * recycled row shows the current package and quantity.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_gift_package, parent, false)!!
                holder = ViewHolder(convertView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            holder.bind(position)
            return convertView
        }

        /**
         * Add sets a missing quantity to 1 or adds 1. Subtract removes the entry at quantity 1 or
         * less, so these paths never store zero and an empty map means nothing is selected. For
         * example, 2 becomes 1 on subtract, and a second subtract removes the entry.
         */
        override fun onClick(v: View?) {
            if (v != null) {
                val action = v.getTag(R.id.tag_action) as? Int
                if (action != null) {
                    val giftPackage = v.tag as SdkGiftPackage
                    val qty = selectGiftPackageQtyMap[giftPackage]
                    if (action == addActionTag) {
                        if (qty == null || qty == BigDecimal.ZERO) {
                            selectGiftPackageQtyMap[giftPackage] = BigDecimal.ONE
                        } else {
                            selectGiftPackageQtyMap[giftPackage] = selectGiftPackageQtyMap[giftPackage]!!.add(BigDecimal.ONE)
                        }
                    } else {
                        if (qty != null) {
                            if (qty.compareTo(BigDecimal.ONE) <= 0) {
                                selectGiftPackageQtyMap.remove(giftPackage)
                            } else {
                                selectGiftPackageQtyMap[giftPackage] = selectGiftPackageQtyMap[giftPackage]!!.subtract(BigDecimal.ONE)
                            }
                        }
                    }
                    notifyDataSetChanged()
                    // Totals are zeroed and summed again from the whole map, so earlier values are
                    // not counted twice.
                    totalAmount = BigDecimal.ZERO
                    totalQty = BigDecimal.ZERO
                    // An empty selection restores the footer state set in initViews and disables
                    // the bottom bar.
                    if (selectGiftPackageQtyMap.isEmpty()) {
                        val amountTv = findViewById<TextView>(R.id.amount_tv)
                        amountTv.text = AppConstants.currencySymbol + "0.00"
                        val cartQtyTv = findViewById<TextView>(R.id.cart_qty_tv)
                        cartQtyTv.text = getString(R.string.gift_package_qty, "0")
                        val bottomRl = findViewById<RelativeLayout>(R.id.bottom_rl)
                        bottomRl.isEnabled = false
                    } else {
                        for (m in selectGiftPackageQtyMap) {
                            totalAmount = totalAmount.add(m.key.sellPrice.multiply(m.value))
                            totalQty = totalQty.add(m.value)
                        }
                        val amountTv = findViewById<TextView>(R.id.amount_tv)
                        amountTv.text = AppConstants.currencySymbol + NumberUtils.formatDefault(totalAmount)
                        val cartQtyTv = findViewById<TextView>(R.id.cart_qty_tv)
                        cartQtyTv.text = getString(R.string.gift_package_qty, NumberUtils.formatDefault(totalQty))
                        val bottomRl = findViewById<RelativeLayout>(R.id.bottom_rl)
                        bottomRl.isEnabled = true
                    }
                }
            }
        }

        /**
         * Wraps one row view; bind looks up each child view by id on every call.
         */
        inner class ViewHolder(private val itemView: View) {

            fun bind(position: Int) {
                val giftPackage = giftPackages!![position]
                val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
                nameTv.text = giftPackage.name
                val priceTv = itemView.findViewById<TextView>(R.id.price_tv)
                priceTv.text = AppConstants.currencySymbol + NumberUtils.formatDefault(giftPackage.sellPrice)
                // The quantity text and subtract icon show only for a selected package; otherwise
                // both are hidden and the text is reset to "0".
                val qty = selectGiftPackageQtyMap[giftPackage]
                if (qty != null && qty != BigDecimal.ZERO) {
                    val subIvShown = itemView.findViewById<ImageView>(R.id.sub_iv)
                    subIvShown.visibility = View.VISIBLE
                    val qtyTvShown = itemView.findViewById<TextView>(R.id.qty_tv)
                    qtyTvShown.text = NumberUtils.formatDefault(qty)
                    qtyTvShown.visibility = View.VISIBLE
                } else {
                    val subIvHidden = itemView.findViewById<ImageView>(R.id.sub_iv)
                    subIvHidden.visibility = View.GONE
                    val qtyTvHidden = itemView.findViewById<TextView>(R.id.qty_tv)
                    qtyTvHidden.text = "0"
                    qtyTvHidden.visibility = View.GONE
                }
                // Tags and listeners are set on every bind, because a recycled row must point to
                // the package it now shows.
                itemView.findViewById<ImageView>(R.id.sub_iv).setTag(R.id.tag_action, subActionTag)
                itemView.findViewById<ImageView>(R.id.add_iv).setTag(R.id.tag_action, addActionTag)
                itemView.findViewById<ImageView>(R.id.sub_iv).tag = giftPackage
                itemView.findViewById<ImageView>(R.id.add_iv).tag = giftPackage
                itemView.findViewById<ImageView>(R.id.sub_iv).setOnClickListener(this@GiftPackageAdapter)
                itemView.findViewById<ImageView>(R.id.add_iv).setOnClickListener(this@GiftPackageAdapter)
            }
        }
    }
}
