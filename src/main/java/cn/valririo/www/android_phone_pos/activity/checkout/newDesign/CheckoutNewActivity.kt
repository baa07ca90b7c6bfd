package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.ActivityDialogHolder
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.ForceCheckoutDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.service.log.LogService
import app.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import jp.wasabeef.blurry.Blurry
import android.widget.AdapterView
import cn.garravan.valririo.checkout.vo.DiscountType
import app.log.Logger
import app.util.DeviceUtil
import cn.valririo.www.view.StaticListView
import java.math.BigDecimal
import android.content.Intent
import android.view.KeyEvent
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.view.AppFragmentPageAdapter
import cn.valririo.www.app.AppSettings as AppConfig
import cn.valririo.www.hangorder.CheckoutCalculator
import cn.valririo.www.selling.TicketUtil
import app.cart.HangOrderManager
import app.checkout.sale.SellingManager
import app.checkout.sale.SaleState
import cn.valririo.www.util.IndustryChecks
import app.util.ListUtils
import kotlinx.android.synthetic.main.activity_checkout_new.*
import cn.valririo.www.android_phone_pos.AppBuildConfig
import android.os.Build
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.hardware.payment_equipment.PayResult
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.ShoppingCardCost
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.order.OnlinePayRequests
import app.util.StringUtil
import cn.valririo.www.wxfacepay.WxApiHelper
import cn.valririo.www.wxfacepay.WxFacePayCallBack
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCashierAuth
import java.io.Serializable
import android.widget.ScrollView
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.app.AppConstants
import android.app.Activity
import cn.garravan.valririo.checkout.vo.BasketItemDiscount
import cn.garravan.valririo.checkout.vo.DiscountComposite
import cn.valririo.www.android_phone_pos.activity.checkout.PayStarter
import cn.valririo.www.android_phone_pos.activity.comm.ScanHelper
import app.einvoice.InvoiceUploader
import cn.valririo.www.hangorder.HangOrderApi
import cn.valririo.www.hangorder.NetworkUtil
import app.customer.CustomerHelper
import android.text.TextUtils
import app.einvoice.InvoiceConfig
import cn.valririo.www.mo.TicketExt
import cn.valririo.www.order.OrderHelper
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.selling.SaleResultCallback
import cn.valririo.www.voice.VoiceBuilder
import cn.valririo.www.voice.VoiceManager
import cn.valririo.www.vo.SdkCustomer
import java.util.ArrayList
import cn.valririo.www.ordernum.promotion.ShoppingCardHelper
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.otto.DeviceEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.otto.SaleEvent
import cn.valririo.www.otto.TakeOutPayEvent
import com.squareup.otto.Subscribe
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.ClientDisplayEvent
import cn.valririo.www.service.common.EventPoster
import app.json.JsonHelper
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkOnlinePayResult
import com.android.volley.TimeoutError
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.http.HttpExecutor
import app.einvoice.InvoiceHttpClient
import app.util.DateUtil
import cn.valririo.www.vo.TaiwanReplyResult

// Checkout screen: customer, invoice and online payment handling.
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    /**
     * Inflated once by inflateHeader, which onCreate runs before the first refreshPayData.
     * refreshPayData adds it as the list header and writes an amount into its result_tv, so any
     * use before inflateHeader would throw for an uninitialized lateinit.
     */
    private lateinit var headerView: View
    /**
     * Created at the end of onCreate, after the first refreshPayData, so it is null until then and
     * every use goes through ?. or a null check. Its loadingDialog is the one online-pay or
     * waiting dialog shared by showOnlinePayDialog, saveAllData and onLoadingEvent. Its overrides
     * start an online payment for onlinePayMethod, show a success result, or query the payment
     * status of the local order.
     */
    private var activityCallback: ActivityDialogHolder? = null

    /**
     * Besides 1, the value 0 selects the balance path: initCustomerData turns balance state on
     * only for 0, and applyMemberDiscount starts handleDiscountPayment for 0 and opens point
     * exchange for 1. onRerunPromotion sets it to -1 right after applyMemberDiscount has used it,
     * so neither path runs again until the value is set anew.
     */
    private var customerTargetType = 0 // 1 opens the point exchange
    /**
     * thirdPayCode and thirdPayName are filled from the first third-party payment only on one
     * device model, checked by Build.MODEL in the 16841 result. On that model saveAllData then
     * writes them over the code and name of each ticket payment it builds from the map.
     */
    private var thirdPayCode = 0
    private var combinedPayFlag = false
    /**
     * Pages of the pay method pager, rebuilt from payMethods by setupPayPages. initCustomerData
     * asks each PayMethodFragment here to refresh its items; on the first call, from initData, the
     * list is still empty because the pages are built later in initViews.
     */
    private val fragments = arrayListOf<Fragment>()
    /**
     * Rows shown in the pay data list, rebuilt from scratch by refreshPayData and exposed by
     * getPayItems. The list's header sits at position 0, so the click handler set in initData
     * reads a row at position - 1. Row totals are stored negative, so a payment of 30 is a row
     * total of -30.
     */
    private var itemList: MutableList<CheckoutDiscountItem> = arrayListOf()
    /**
     * The method the cashier picked while a prerequisite (guider, ticket tags, member balance or
     * shopping card) is still open. The guider and tag results resume it through choosePayMethod,
     * and onRerunPromotion uses it with !! when customerSelected is true, so code that sets
     * customerSelected must set this first.
     */
    private var selectedPayMethod: SdkCustomerPayMethod? = null

    private var lastPayMethod: SdkCustomerPayMethod? = null

    private var currentPayMethod: SdkCustomerPayMethod? = null

    /**
     * Methods in display order, including the points method inserted by loadPayMethods and the
     * placeholders setupPayPages appends through subList. onPayMethodClick turns a page and a slot
     * into an index into this list, so its order has to match the page layout exactly.
     */
    private var payMethods: MutableList<SdkCustomerPayMethod> = ArrayList()

    /**
     * Read once when the activity object is constructed; a later change to the feature does not
     * affect an open checkout.
     *
     * Stays true for the rest of this activity once set, so the cashier is asked to authorize at
     * most once per screen.
     */
    private var cashierConfirmed = RamState.hasCashierAuth(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_DST)

    /**
     * payData, extData, customerData and statusData are created in initData. onCreate returns
     * before initData when restored is true or no cashier is logged in, and then all four stay
     * uninitialized.
     */
    private lateinit var payData: CheckoutPayOrderBuilder
    private lateinit var extData: CheckoutIntentData
    private lateinit var customerData: CustomerBalanceChecker
    private lateinit var statusData: PrePayState

    /**
     * 客户是否已选
     */
    private var customerSelected = false
    /**
     * Null or empty means no guider is chosen; handleDiscountPayment, choosePayMethod (with
     * shiftLockEnabled) and tryCheckout (with guiderRequired) then open guider selection instead
     * of going on. The init block seeds it from the current sale, and the request code 41 result
     * replaces it with the list returned in sdkGuiders.
     */
    private var guiders: MutableList<SdkGuider>? = null // 服务员
    private var couponApplied = false
    /**
     * Ticket note, seeded from the sale's remarkText. Besides the remark screen, the third-party
     * result appends the payment sn in parentheses, the forced completion dialog replaces it with
     * its own text, and appendTagRemarks adds the tag names just before saveAllData builds the
     * final note.
     */
    private var remarks: String? = null
    private var twInvoiceEncryptData: String? = null
    private var twInvoiceNo: String? = null
    /**
     * The tw invoice fields are filled by loadInvoiceNumber or requestInvoiceNumbers and read by
     * uploadInvoice.
     */
    private var twInvoicePeriod: String? = null
    private var twInvoiceRandomNumber: String? = null
    /**
     * Sequence value of the booked invoice entry in use; it stays 0 until loadInvoiceNumber or
     * requestInvoiceNumbers picks an entry. saveAllData writes it into the TicketExt and back into
     * InvoiceConfig as the stored sequence number.
     */
    private var twInvoiceSequenceNumber = 0
    private var twInvoiceDatetime: String? = null
    /**
     * Buyer value taken from the scan dialog's "value" extra in tryCheckout; it is set to null
     * when the cashier cancels or quits that dialog, and uploadInvoice passes it on as it stands.
     */
    private var twInvoiceBuyer: String? = null
    /**
     * Kept so onHttpRespond can tell, through isAdded, whether a successful online pay reply
     * arrived while the trade number dialog is open; in that case the dialog is dismissed and
     * checkout completes directly.
     */
    private var forceCheckoutDialog: ForceCheckoutDialog? = null
    private var dialogHelper: DialogHelper? = null
    /**
     * Set by onRerunPromotion whenever it ignores an event because the screen is not resumed, the
     * event type is not 19, or the screen is finishing.
     */
    private var finished = false
    private var finishTime = 0L
    /**
     * Set by finishWithResult before it queues finish on the UI thread. Once cashPaymentDone is
     * set, tryCheckout finishes the screen itself only when this is true, so a second finish press
     * during saving does nothing.
     */
    private var needsFinish = false
    private var thirdPayName: String? = null
    /**
     * Copied from needCombinePay at the end of the table-mode step in loadPayMethods. It makes
     * onPayMethodClick use 9 instead of 12 as the first page size, and makes savePayItem book
     * combined-entry results on the alipay or online method instead of the entry itself.
     */
    private var combinePay = false // 是否是混合支付
    private var paying = false
    private var printReceipt = false
    /**
     * Whether the invoice upload succeeded; saveAllData stores it as 1 or 0 in the TicketExt.
     * uploadInvoice and requestInvoiceNumbers are the methods that change it.
     */
    private var invoiceIssued = false
    private var payPending = false

    /**
     * Runs at construction, before onCreate, and reads RamState directly. Each of the three
     * references is checked, so a sale without a guider leaves guiders null rather than holding an
     * empty list.
     */
    init {
        // Start with the guider already chosen for the current sale
        if (RamState.sessionData != null && RamState.sessionData.saleData != null
            && RamState.sessionData.saleData.guider != null
        ) {
            guiders = ArrayList()
            guiders!!.add(RamState.sessionData.saleData.guider)
        }
    }

    /**
     * The call order matters: initData creates the state objects every later step uses,
     * setupOptionalPanels and initViews read extData, inflateHeader must come before
     * refreshPayData, and activityCallback is created last. hasUILoad is set at the very end, so
     * onKeyDown swallows keys until the screen is complete.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restored) return
        // initData reads lowestDiscount and lowestPrice from loginCashier, so without a logged-in
        // cashier nothing is set up and no layout is shown.
        if (RamState.cashierData == null || RamState.cashierData.loginCashier == null) return
        setContentView(R.layout.activity_checkout_new)
        registerBus()
        val singlePayText = findViewById<TextView>(R.id.single_pay_tv)
        singlePayText.isSelected = true
        val rightImageView = findViewById<ImageView>(R.id.right_iv)
        rightImageView.setImageResource(R.drawable.ic_settting)
        initData()
        setupOptionalPanels()
        initViews()
        bindClickListeners()
        inflateHeader()
        val realTakeText = findViewById<TextView>(R.id.real_take_tv)
        // Starts with the roundingAmount computed in initData; refreshPayData overwrites it right
        // after with the amount still due.
        realTakeText.text = NumberUtils.format(CheckoutState.roundingAmount)
        refreshPayData()
        // onPayRequested acts only when table mode set onlinePayMethod, and passes position 10
        // with that method's code; onPayResult queries the status of payData.localOrderNo using
        // the tag it receives.
        activityCallback = object : ActivityDialogHolder(this) {
            override fun onPayRequested(respondTag: String) {
                if (onlinePayMethod != null) {
                    requestOnlinePay(10, onlinePayMethod!!.code.toInt(), respondTag)
                }
            }

            override fun onPaySuccess(respondTag: String) {
                showResultId(respondTag, R.string.pay_success)
            }

            override fun onPayResult(payResult: String?) {
                val localOrderNo = payData.localOrderNo
                queryPayStatus(localOrderNo!!, payResult!!)
            }
        }
        // checkoutNewOpened is global state in RamState; it is set only after the layout, pages
        // and rows exist.
        RamState.checkoutNewOpened = true
        hasUILoad = true
        LogService.getInstance().debug("CheckoutNewActivity OnCreate!!!$this")
    }

    /**
     * loadPayMethods must run first, since adjustPagerHeight counts rows from payMethods.size and
     * setupPayPages slices payMethods by that count. clearPayments calls this again to rebuild the
     * pages after a mode change.
     */
    private fun initViews() {
        loadPayMethods()
        setupPayPages(adjustPagerHeight())
    }

    /**
     * Also rerun when the sale settings screen returns without result 1 (request code 219), so
     * each panel follows the current settings. The label panel is shown only when RamState has
     * both ticket tag groups and ticket tags.
     */
    private fun setupOptionalPanels() {
        // repeatPayEnabled is set to the inverse of the noRepeatPay setting on each call.
        CheckoutState.repeatPayEnabled = !AppSettings.noRepeatPay

        val guiderView = findViewById<LinearLayout>(R.id.guider_ll)
        guiderView.visibility = if (AppSettings.guiderEnabled) View.VISIBLE else View.GONE
        if (AppSettings.guiderEnabled) {
            updateGuiderView()
        }

        if (AppSettings.remarkEnabled) {
            val remarkView = findViewById<LinearLayout>(R.id.remark_ll)
            remarkView.visibility = View.VISIBLE
        } else {
            val remarkView = findViewById<LinearLayout>(R.id.remark_ll)
            remarkView.visibility = View.GONE
        }
        if (AppSettings.remarkEnabled) {
            updateRemarkView()
        }

        val ticketGroups = RamState.ticketTagGroups
        if (ticketGroups.isNotEmpty() && RamState.ticketTags.isNotEmpty()) {
            val labelView = findViewById<LinearLayout>(R.id.label_ll)
            labelView.visibility = View.VISIBLE
            updateLabelView()
        } else {
            val labelView = findViewById<LinearLayout>(R.id.label_ll)
            labelView.visibility = View.GONE
        }
    }

    /**
     * Every listener set here is this activity, so each of these views ends in onClick, which
     * drops clicks while inactive and fast repeated clicks.
     */
    private fun bindClickListeners() {
        val singlePayLayout = findViewById<LinearLayout>(R.id.single_pay_ll)
        singlePayLayout.setOnClickListener(this)
        val combinePayLayout = findViewById<LinearLayout>(R.id.combine_pay_ll)
        combinePayLayout.setOnClickListener(this)
        val discountButton = findViewById<Button>(R.id.discount_btn)
        discountButton.setOnClickListener(this)
        val couponButton = findViewById<Button>(R.id.coupon_btn)
        couponButton.setOnClickListener(this)
        val customerLayout = findViewById<LinearLayout>(R.id.customer_ll)
        customerLayout.setOnClickListener(this)
        val guiderLayout = findViewById<LinearLayout>(R.id.guider_ll)
        guiderLayout.setOnClickListener(this)
        val remarkLayout = findViewById<LinearLayout>(R.id.remark_ll)
        remarkLayout.setOnClickListener(this)
        val labelLayout = findViewById<LinearLayout>(R.id.label_ll)
        labelLayout.setOnClickListener(this)
        val printButton = findViewById<Button>(R.id.print_btn)
        printButton.setOnClickListener(this)
        val finishButton = findViewById<Button>(R.id.finish_btn)
        finishButton.setOnClickListener(this)
    }

    /**
     * While PosSettings.getPayCount() is below 1, the root layout is blurred and the pay guide
     * opens; the request code 226 result removes the blur and counts it. Otherwise the member
     * balance flow starts at once without a password; setupPayPages also posts a run of it that
     * asks for one.
     */
    override fun onFirstFocus(): Boolean {
        if (PosSettings.getPayCount() < 1 && findViewById<RelativeLayout?>(R.id.root_rl) != null) {
            Blurry.with(this).radius(25).sampling(2).animate(500).async()
                .onto(findViewById<RelativeLayout?>(R.id.root_rl))
            ActivityNavigator.showPayGuide(this)
        } else {
            handleDiscountPayment()
        }

        return super.onFirstFocus()
    }

    /**
     * Inflated without a parent, so the list supplies its layout when refreshPayData adds it as a
     * header; it is added only while there are rows and removed when there are none.
     */
    private fun inflateHeader() {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        headerView = inflater.inflate(R.layout.adapter_pay_data_header, null)
    }

    /**
     * 初始化各业务模块数据
     */
    private fun initData() {
        // Builds the sale state in a fixed order: intent extras, CheckoutState from the session
        // sale, customer data (which reads the selling data set just before), cashier limits,
        // amounts and then the row click handler. Takeout orders hide the discount and coupon
        // buttons; isFromTakeout is also passed to getAvailablePayMethods and keeps the points
        // method out.
        extData = CheckoutIntentData(intent)
        extData.readIntentExtras()
        if (extData.isFromTakeout) {
            findViewById<Button>(R.id.discount_btn).visibility = View.GONE
            findViewById<Button>(R.id.coupon_btn).visibility = View.GONE
        }

        // preTicket and sellingData are the session ticket and its sale data; most later code
        // dereferences both with !!, so the session has to hold a sale when the screen opens.
        CheckoutState.preTicket = RamState.sessionData
        CheckoutState.sellingData = CheckoutState.preTicket!!.saleData
        // CustomerBalanceChecker and CheckoutIntentData read the selling data from here.
        CheckoutSellingState.setSellingData(CheckoutState.sellingData)
        remarks = CheckoutState.sellingData!!.remarkText
        // discountSet is true when the ticket's saleMode is 2. It keeps the points method out,
        // skips the member refresh, the buyer scan dialog and the spoken amount, and saveAllData
        // passes it to setRefund and picks the refunding text for the waiting dialog.
        CheckoutState.discountSet = CheckoutState.preTicket!!.saleMode == 2
        // The pre-ticket uid is assigned from the web order number; online pay failures and
        // cancellations call assignPreTicketUid again with the same number.
        CheckoutState.assignPreTicketUid(extData.webOrderNo)

        Logger.debug("onCreateView preTicketUid = ${CheckoutState.preTicket!!.externalOrderId}")

        extData.loadMarkNo()
        extData.copyTables()

        customerData = CustomerBalanceChecker()
        // initCustomerData needs the CustomerBalanceChecker built just above and runs before
        // extData.loadSelectedIds.
        initCustomerData()
        extData.loadSelectedIds()

        Logger.debug("initData maxPoint = ${customerData.getMaxPoint()}")

        statusData = PrePayState()
        // Limits of the logged-in cashier. tryCheckout checks the discount rate and the entire
        // price cut against them and, after an authorization, replaces them with the authorizing
        // cashier's limits.
        CheckoutState.lowestDiscount = RamState.cashierData.loginCashier.lowestDiscount
        CheckoutState.lowestPrice = RamState.cashierData.loginCashier.lowestPrice
        payData = CheckoutPayOrderBuilder()
        payData.calculateDiscountAmount()

        // Sums each product's originalAmount into CheckoutState.originalProductAmount, reading the
        // stored total on every step; products of 30 and 20 give 50. The list header shows this
        // total unless pay methods are hidden or the edition is wholesale.
        var originalProductAmount = BigDecimal.ZERO
        CheckoutState.originalProductAmount = originalProductAmount
        for (sellingItem in CheckoutState.sellingData!!.productList) {
            originalProductAmount = CheckoutState.originalProductAmount.add(sellingItem.originalAmount)
            CheckoutState.originalProductAmount = originalProductAmount
        }
        // originalAmount and discountAmount both start at the sale's totalDiscount; roundingAmount
        // is taken only after roundDiscountAmount has run, so it follows whatever that step leaves
        // in discountAmount.
        CheckoutState.originalAmount = CheckoutState.sellingData!!.totalDiscount.add(BigDecimal.ZERO)
        CheckoutState.discountAmount = CheckoutState.sellingData!!.totalDiscount.add(BigDecimal.ZERO)
        payData.roundDiscountAmount()
        CheckoutState.roundingAmount = CheckoutState.discountAmount.add(BigDecimal.ZERO)
        CheckoutState.discount = NumberUtils.DEFAULT_DISCOUNT

        // Fast clicks are dropped and position 0 is the header. Type 0 rows open coupon selection
        // when they carry a coupon and the entire discount input for the entire discount; type 1
        // opens discount selection; types 2 and 3 can be edited only in combined mode and show a
        // message otherwise. Rows of types 4 to 7 do nothing here.
        findViewById<StaticListView>(R.id.pay_data_sls).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (DeviceUtil.isFastClick()) {
                    return
                }
                if (position > 0) {
                    when (getPayItems()[position - 1].type) {
                        0 -> {
                            if (getPayItems()[position - 1].couponUid != 0L) {
                                ActivityNavigator.startDiscountSelect(this@CheckoutNewActivity, false, null)
                            } else {
                                if (getPayItems()[position - 1].discountType == DiscountType.ENTIRE_DISCOUNT) {
                                    ActivityNavigator.startEntireDiscount(this@CheckoutNewActivity, CheckoutState.discount)
                                }
                            }
                        }

                        1 -> {
                            ActivityNavigator.startDiscountSelect(this@CheckoutNewActivity, false, null)
                        }

                        2 -> {
                            if (!CheckoutState.pointExchanged) {
                                showShortMessage(R.string.single_pay_can_not_mdf)
                            } else {
                                // The point exchange screen gets the customer's points, the most
                                // points that can be used, and the amount due.
                                ActivityNavigator.startPointExchange(this@CheckoutNewActivity, customerData.getCustomerPoint().toFloat(),
                                        customerData.getMaxPoint(),
                                        CheckoutState.discountAmount)
                            }
                        }

                        3 -> {
                            if (!CheckoutState.pointExchanged) {
                                showShortMessage(R.string.single_pay_can_not_mdf)
                            } else {
                                // A pay method row keeps its method code in index, so the method
                                // is looked up by code in payMethods; no match shows a payment
                                // error.
                                var payMethod: SdkCustomerPayMethod? = null
                                for (method in payMethods) {
                                    if (method.code != null && method.code == getPayItems()[position - 1].index) {
                                        payMethod = method
                                        break
                                    }
                                }
                                if (payMethod != null) {
                                    // The editable maximum is what the other methods leave unpaid.
                                    // With 100 due, 30 on another method and this row at 50,
                                    // amount is 70; for code 19 with a card that covers only 40,
                                    // it drops to 40. The row total -50 is negated, so 50 is
                                    // passed as the current value.
                                    var otherPayAmount = BigDecimal.ZERO
                                    // 其他支付方式
                                    for (item in CheckoutState.payMethodAmounts) {
                                        // 非本次选择支付方式
                                        if (item.key.code != payMethod.code) {
                                            otherPayAmount = otherPayAmount.add(item.value)
                                        }
                                    }
                                    // 剩余金额
                                    var amount = CheckoutState.discountAmount.subtract(otherPayAmount)
                                    // 支付方式 19 不超过会员可抵扣的购物卡金额
                                    if (payMethod.code == 19 && customerData.equivalentShoppingCardMoney.compareTo(amount) < 0) {
                                        amount = customerData.equivalentShoppingCardMoney
                                    }
                                    val total = getPayItems()[position - 1].total.negate()
                                    ActivityNavigator.startPayMethodInput(this@CheckoutNewActivity, payMethod, total, amount)
                                } else {
                                    showShortMessage(getString(R.string.payment_error))
                                }
                            }
                        }
                    }
                }
            }
        })
        // Sets CheckoutState.ignoreDiscount from the tags already selected in extData, before
        // extData finishes its own setup.
        checkRequiredTicketTags()
        extData.onDataInited()
    }

    /**
     * 检查必填的单据标签组是否都已选择标签
     */
    private fun checkRequiredTicketTags() {
        // ignoreDiscount ends true when each required group is satisfied and false at the first
        // required group that has tags in RamState but none selected; a required group with no
        // tags at all does not block. Callers that see it false open tag selection before paying.
        CheckoutState.ignoreDiscount = true
        for (ticketTagGroup in RamState.ticketTagGroups) {
            if (ticketTagGroup.isRequired == 1.toShort()) {
                val groupTag = RamState.ticketTags.firstOrNull { it.groupUid == ticketTagGroup.uid }
                if (groupTag != null) {
                    val selectedTag = extData.ticketTags.firstOrNull { it.groupUid == ticketTagGroup.uid }
                    if (selectedTag == null) {
                        CheckoutState.ignoreDiscount = false
                        return
                    }
                }
            }
        }
    }

    /**
     * False until onCreate finishes; onKeyDown consumes every key while it is false.
     */
    private var hasUILoad = false

    private var isNecessaryFinish = false

    /**
     * 正在合并支付
     */
    private var needCombinePay = false

    /**
     * 进入更多设置前的合并支付开关
     */
    private var lastCombinePayEnabled = false

    /**
     * 支付宝支付方式
     */
    private var alipayPayMethod: SdkCustomerPayMethod? = null

    /**
     * 在线支付 包含微信 支付宝
     */
    private var onlinePayMethod: SdkCustomerPayMethod? = null

    /**
     * Member balance flow for the code 2 method, run only when an amount is due and the sale has a
     * customer. requirePassword goes to customerData.checkBalance; choosePayMethod passes its
     * isForced flag here, setupPayPages passes true and onFirstFocus false.
     */
    private fun handleDiscountPayment(requirePassword: Boolean = false) {
        if (CheckoutState.discountAmount > BigDecimal.ZERO) {
            val sellingData = CheckoutState.sellingData!!
            if (sellingData.customer != null) {
                // A missing guider or missing required tags open their selection first; code 2 is
                // remembered so that screen's result resumes the balance method through
                // choosePayMethod.
                if (AppSettings.guiderEnabled && ListUtils.isEmpty(guiders)) {
                    selectedPayMethod = payMethods.find { it.code == 2 }
                    selectGuider(1)
                    return
                }
                if (!CheckoutState.ignoreDiscount) {
                    selectedPayMethod = payMethods.find { it.code == 2 }
                    selectLabel(1)
                    return
                }
                // If the balance check opens its dialog, cancelling goes on only when
                // customerData.isCreditRequired(): the shopping card is marked used and the
                // payment proceeds like a passed check with the full amount due. Otherwise the pay
                // flags are cleared by resetPayState. A result from the dialog opens the customer
                // screen.
                val rechargeListener = object : BaseDialogFragment.DialogListener {
                    override fun onOpened() {
                    }

                    override fun onCancelled() {
                        // 额度校验通过后继续支付
                        if (customerData.isCreditRequired()) {
                            customerData.setShoppingCardUsed(true)
                            // In combined mode the pay screen opens with the full amount due as
                            // both the default and the maximum; in single mode the full amount
                            // goes on code 2 and the rows are redrawn.
                            if (CheckoutState.pointExchanged) {
                                ActivityNavigator.startPay(
                                    this@CheckoutNewActivity, payMethods.find { it.code == 2 }, CheckoutState.discountAmount,
                                    CheckoutState.discountAmount
                                )
                                return
                            }
                            payMethods.find { it.code == 2 }?.let {
                                CheckoutState.payMethodAmounts[it] = CheckoutState.discountAmount
                                refreshPayData()
                            }
                            return
                        }
                        resetPayState()
                    }

                    override fun onResult(intent: Intent?) {
                        openCustomerList()
                    }
                }
                // Cleared before each check, so the cancel path above is where the shopping card
                // can be marked used.
                customerData.setShoppingCardUsed(false)
                // 区分折扣支付金额与其他支付方式金额
                var discountPay = BigDecimal.ZERO
                var paidPay = BigDecimal.ZERO
                for (entry in CheckoutState.payMethodAmounts.entries.iterator()) {
                    val code = entry.key.code
                    if (code != null && code == 2) {
                        discountPay = entry.value
                    } else {
                        paidPay = paidPay.add(entry.value)
                    }
                }
                if (discountPay.compareTo(BigDecimal.ZERO) == 0) {
                    discountPay = CheckoutState.discountAmount.subtract(paidPay)
                }

                // When the check passes, combined mode opens the pay screen with discountPay as
                // default and the unpaid rest as maximum; single mode puts the whole amount due on
                // code 2, replacing any earlier code 2 entry, and redraws.
                if (customerData.checkBalance(this, discountPay, rechargeListener, requirePassword)) {
                    if (CheckoutState.pointExchanged) {
                        ActivityNavigator.startPay(
                            this@CheckoutNewActivity, payMethods.find { it.code == 2 }, discountPay,
                            CheckoutState.discountAmount.subtract(paidPay)
                        )
                        return
                    }
                    payMethods.find { it.code == 2 }?.let {
                        CheckoutState.payMethodAmounts[it] = CheckoutState.discountAmount
                    }
                    refreshPayData()
                }
            }
        }
    }

    /**
     * Clears the flags that mark a payment as started; used when the cancelled balance dialog does
     * not go on.
     */
    private fun resetPayState() {
        PosSettings.setFlag(false)
        AppConfig.payStarted = false
    }

    /**
     * Builds payMethods from RamState's available methods for this sale. In table mode, when both
     * code 11 and code 13 exist, they are replaced by one combined entry at the front and kept in
     * alipayPayMethod and onlinePayMethod, so savePayItem can book results on the real method;
     * otherwise both fields are null. needCombinePay and combinePay follow that choice.
     */
    private fun loadPayMethods() {
        payMethods.clear()
        val existPayMethods = RamState.getAvailablePayMethods(
            CheckoutState.discountSet,
            extData.isFromTakeout
        )

        needCombinePay = false
        if (AppConfig.tableModeEnabled) {
            alipayPayMethod = existPayMethods.find { it.code == 11 }
            val method = existPayMethods.find { it.code == 13 }
            onlinePayMethod = method

            val alipay = alipayPayMethod
            if (alipay != null && method != null) {
                needCombinePay = true
                existPayMethods.remove(alipay)
                existPayMethods.remove(onlinePayMethod)
                val combinePayMethod = SdkCustomerPayMethod()
                // -999999999 marks the combined entry; choosePayMethod sends it to the checkout
                // payment screen and savePayItem looks for it in the map.
                combinePayMethod.code = -999999999
                combinePayMethod.name = "支付宝+微信"
                combinePayMethod.apiName = "支付宝+微信"
                combinePayMethod.enable = 1
                existPayMethods.add(0, combinePayMethod)
            } else {
                // Both fields end null; combinePay is then false, so savePayItem does not enter
                // its branch that needs them.
                onlinePayMethod = null
                alipayPayMethod = onlinePayMethod
            }
        }
        // a code paid through the combined entry is kept under the method it belongs to (savePayItem)
        combinePay = needCombinePay

        // 积分支付方式插在 code 为 2 的支付方式之后
        val discountIndex = existPayMethods.indexOfFirst { it.code == 2 }
        // The points method goes right after the code 2 method: [cash, code 2, card] becomes
        // [cash, code 2, points, card]. Without a code 2 method indexOfFirst gives -1, splitIndex
        // is 0 and the points method comes first.
        val splitIndex = discountIndex + 1
        payMethods.addAll(existPayMethods.subList(0, splitIndex))
        // The points method is added only outside refunds and takeout, when the point rule is
        // enabled with exchange type 1 and either has a positive exchange amount or RamState holds
        // no exchange amount list.
        if (!CheckoutState.discountSet && !extData.isFromTakeout && RamState.customerPointRule != null) {
            val pointRule = RamState.customerPointRule
            if (pointRule.enable == 1 && pointRule.pointExchangeType == 1
                && (pointRule.pointExchangeAmount.compareTo(BigDecimal.ZERO) > 0
                        || ListUtils.isEmpty(RamState.pointExchangeAmounts))) {
                // 会员积分兑换支付方式
                val customerPointMethod = SdkCustomerPayMethod()
                customerPointMethod.code = 10
                customerPointMethod.name = getString(R.string.hys_customer_integral)
                // 固定名字
                customerPointMethod.apiName = getString(R.string.hys_customer_integral)
                customerPointMethod.enable = 1
                payMethods.add(customerPointMethod)
            }
        }
        payMethods.addAll(existPayMethods.subList(splitIndex, existPayMethods.size))
    }

    //region 支付页面布局适配
    private fun adjustPagerHeight(): Int {
        // Returns the number of rows of three methods, plus one for the combined entry, and sizes
        // the pager to it, capped at four rows with scrolling. For example, 7 methods in combined
        // mode give 2 + 1 + 1 = 4 rows, shown whole; 14 methods give 5 rows, so the pager shows 4
        // and scrolls. An empty list gives 0 and takes the four-row scrolling height.
        val spacing = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        val rowHeight = resources.getDimensionPixelOffset(R.dimen.pay_method_height_new) + spacing

        // 每行3个支付方式，最多显示4行
        var rowCount = payMethods.size / 3
        rowCount += if (payMethods.size % 3 > 0) 1 else 0
        rowCount += if (needCombinePay) 1 else 0

        if (1 <= rowCount && 4 >= rowCount) {
            this.svp.layoutParams.height = rowHeight * rowCount + spacing
            svp.setScrollEnabled(false)
        } else {
            this.svp.layoutParams.height = rowHeight * 4 + spacing
            svp.setScrollEnabled(true)
        }
        return rowCount
    }

    /**
     * Splits payMethods into pages: the first holds 9 methods in combined mode and 12 otherwise,
     * later pages 12. The last page is padded with placeholder methods (code -999999998), to 12
     * slots when it is not the first page, or to three times the non-combined row count when it
     * is. A lone page gets rowCount as span count, other pages 4.
     */
    private fun setupPayPages(rowCount: Int) {
        val spacing = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        svp.pageMargin = spacing

        var page = 0
        // 12个
        var pageSize = if (needCombinePay) 9 else 12
        val empty = SdkCustomerPayMethod().apply { code = -999999998 }

        fragments.clear()
        while (page < payMethods.size) {
            var nextPage = page + pageSize
            val fragment: PayMethodFragment

            if (nextPage < payMethods.size) {
                val pageMethods = payMethods.subList(page, nextPage)
                fragment = PayMethodFragment.newInstance(ArrayList(pageMethods), CheckoutState.pointExchanged)
                fragment.setSpanCount(4)
            } else {
                // 最后一页用占位支付方式补齐
                val payList = payMethods.subList(page, payMethods.size)
                // payList is a subList view, so add() also inserts the placeholders into
                // payMethods, which keeps the indexes from onPayMethodClick in step with the
                // slots. With 7 methods and no combined entry, rowCount is 3: the single page is
                // padded to 9 with 2 placeholders, nextPage becomes 9 and the loop ends because
                // payMethods now holds 9. With 13 methods, page two holds 1 method and 11
                // placeholders.
                if (fragments.isNotEmpty()) payList.run { repeat(12 - this.size) { add(empty) } }
                else payList.run { repeat((rowCount - (if (needCombinePay) 1 else 0)) * 3 - this.size) { add(empty) } }

                fragment = PayMethodFragment.newInstance(ArrayList(payList), CheckoutState.pointExchanged)
                nextPage = page + payList.size
                fragment.setSpanCount(if (fragments.isEmpty()) rowCount else 4)
            }

            fragments.add(fragment)
            page = nextPage
            pageSize = 12
        }

        // 处理viewpager翻页小圈
        this.svp.adapter = AppFragmentPageAdapter(fragmentManager, fragments)
        this.dots_indicator.setViewPager(this.svp)
        // Posted to the pager's queue so the balance flow, with a password, runs after this setup
        // has finished; clearPayments reaches this again through initViews.
        this.svp.post {
            handleDiscountPayment(true)
        }
    }

    /**
     * While cashPaymentDone is set the screen finishes only when isNecessaryFinish is true; before
     * payment, the title back goes through exitCheckout.
     */
    override fun onTitleLeftClick(view: View) {
        LogService.getInstance().log("CheckoutActivity onTitleLeftClick")
        if (CheckoutState.cashPaymentDone) {
            if (isNecessaryFinish) {
                CheckoutState.reset()
                setResult(RESULT_OK)
                finish()
            }
        } else {
            exitCheckout()
        }
    }

    /**
     * Takeout orders can open settings only after payment has started. The table mode flag is
     * saved so the request code 219 result can clear payments when it changed while settings were
     * open.
     */
    override fun onTitleRightClick(view: View?) {
        if (!extData.isFromTakeout || CheckoutState.cashPaymentDone) {
            lastCombinePayEnabled = AppConfig.tableModeEnabled
            ActivityNavigator.openSaleSetting(this)
        } else {
            showShortMessage(R.string.takeout_order_checkout_back_tip)
        }
    }

    /**
     * Returning true consumes the key: every key is swallowed while loading, before the UI is
     * ready, during a recalculation or after payment started. Otherwise back goes through
     * exitCheckout and other keys reach the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        LogService.getInstance().log("CheckoutNewActivity onKeyDown, isLoading=$isLoading, hasUILoad=$hasUILoad, SellingMrg.isCalculating = ${SellingManager.recalculating}, keyCode=$keyCode, isPaying=${CheckoutState.cashPaymentDone}")
        return if (isLoading || !hasUILoad || SellingManager.recalculating || CheckoutState.cashPaymentDone) {
            true
        } else {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    exitCheckout()
                    true
                }
                else -> {
                    super.onKeyDown(keyCode, event)
                }
            }
        }
    }

    /**
     * Leaves checkout after clearing the calculation and CheckoutState. Wholesale returns
     * RESULT_CANCELED at once; the special edition also replaces the session sale with a new
     * SaleState; in other editions a locked sale or one whose payment started returns RESULT_OK,
     * and any other sale is restored through resetSellingData and cancelled.
     */
    private fun exitCheckout() {
        // A takeout order cannot be left before its payment has started.
        if (extData.isFromTakeout && !CheckoutState.cashPaymentDone) {
            showShortMessage(R.string.takeout_order_checkout_back_tip)
            return
        }
        CheckoutCalculator.clearCalculation()
        CheckoutState.reset()
        if (IndustryChecks.isWholesale()) {
            setResult(RESULT_CANCELED)
            finish()
            return
        } else if (IndustryChecks.isSpecialEdition()) {
            RamState.sessionData.saleData = SaleState()
            setResult(RESULT_CANCELED)
        } else {
            val sellingManager = CheckoutState.preTicket!!
            if (sellingManager.sellingLocked || CheckoutState.cashPaymentDone) {
                setResult(RESULT_OK)
            } else {
                resetSellingData()
                setResult(RESULT_CANCELED)
            }
        }

        finish()
    }
    //endregion

  private var couponSyncPending = false

  /**
   * 还原sellingData
   */
  private fun resetSellingData() {
    // Undoes the checkout edits on the sale: default discount, no tax or points, no entire price
    // and no shopping card; a member's price mode goes back to the default and is marked changed.
    // syncPayment then recalculates with these values.
    CheckoutState.sellingData!!.defaultAmount = NumberUtils.DEFAULT_DISCOUNT
    CheckoutState.sellingData!!.taxAmount = BigDecimal.ZERO
    CheckoutState.sellingData!!.payPoint = BigDecimal.ZERO
    CheckoutState.sellingData!!.entirePrice = null
    customerData.selectedShoppingCard = null
    CheckoutState.sellingData!!.shoppingCard = null

    if (CheckoutState.sellingData!!.customer != null) {
      customerData.setPriceMode(customerData.getDefaultPriceMode())
      customerData.setPriceModeChanged(true)
    }
    couponSyncPending = false
    syncPayment()
  }

  /**
   * 支付方式点击处理
   * @param view 支付方式对应的view
   */
  fun onPayMethodClick(view: View?) {
    // Handles a tap on a pay method slot; taps while inactive or repeated fast are ignored. Member
    // methods without a member open login, codes 19 and 48 have their own flows, single mode
    // selects a method through a recalculation, and the remaining cases go to choosePayMethod with
    // isForced true.
    Logger.debug("checkout", " onPayMethodClick()")

    if (isActive && !DeviceUtil.isFastDoubleClick()) {
      // Cleared on each tap, so saveAllData starts from a payment result code of 0 unless a later
      // payment result sets one.
      statusData.payResultCode = 0

      val id = view!!.id
      // The clicked view's id is its slot on the current page. Page 0 maps directly; later pages
      // add the first page's size (9 with the combined entry, 12 otherwise) plus 12 for each page
      // in between. In combined mode, slot 3 on page 2 gives 9 + 12 + 3 = 24.
      val idx = if (svp.currentItem == 0) {
        id
      } else {
        (if (combinePay) 9 else 12) + (svp.currentItem - 1) * 12 + id
      }

      val payMethod = payMethods[idx]

      /**
       * 先处理会员登录
       */
      if (payMethod.code == 2 || payMethod.code == 10 || payMethod.code == 19) {
        if (CheckoutState.sellingData!!.customer == null) {
          // Codes 2, 10 and 19 need a logged-in member. customerTargetType keeps 0 for code 2 and 1
          // for the others while the login screen opens, and the click ends here.
          customerTargetType = if (payMethod.code == 2) {
            0
          } else {
            1
          }
          openLoginMemberDetail()
          return
        }
      }

      /**
       * 先处理购物卡支付
       */
      if (payMethod.code == 19) {
        // One card is taken directly, several open the card selection handled under request code
        // 233, and none shows a message; the tap ends here in each case.
        if (ListUtils.isNotEmpty(customerData.shoppingCards)) {
          if (customerData.shoppingCards!!.size == 1) {
            customerData.selectedShoppingCard = customerData.shoppingCards!![0]
            applyShoppingCardPay()
          } else {
            ActivityNavigator.toShoppingCardSelect(this, customerData.shoppingCards, customerData.selectedShoppingCard)
          }
        } else {
          showShortMessage(R.string.no_available_shopping_card)
        }
        return
      }

      /**
       * 支付方式 48：已有预付卡抵扣时清空，否则进入预付卡支付
       */
      if (payMethod.code == 48) {
        if (CheckoutState.prepaidCardCosts != null) {
          if (CheckoutState.prepaidCardCosts!!.size > 0) {
            CheckoutState.paidAmountLimit = BigDecimal.ZERO
            CheckoutState.prepaidCardCosts!!.clear()
            syncPayment()
            return
          }
        }
        // The prepaid card screen gets the amount still due as real_take_tv currently shows it.
        ActivityNavigator.toPrepaidCardPay(this, payMethod, real_take_tv.text.toString())
        return
      }

      /**
       * 支付方式 2：未兑换积分时使用会员价并直接选中
       */
      if (payMethod.code == 2) {
        // In single mode the balance is used at member price: the method is remembered with
        // customerSelected set, and after syncPayment's recalculation onRerunPromotion calls
        // choosePayMethod with it. In combined mode code 2 goes straight to choosePayMethod.
        if (!CheckoutState.pointExchanged) {
          customerData.initBalanceState(true)
          customerSelected = true
          customerData.changePayMethod(payMethod)
          selectedPayMethod = payMethod
          syncPayment()
          return
        }
      } else {
        /**
         * 其他支付方式：未兑换积分且 extData 的两项检查都不成立时，不使用会员价并直接选中
         */
        if (!CheckoutState.pointExchanged && !extData.isPaymentLocked() && !extData.isPriceLocked()) {
          // Outside combined mode, and unless extData's payment or price lock applies, the balance
          // is turned off, the method's surcharge (or zero) goes on the sale, and selection waits
          // for the recalculation in the same way as code 2.
          customerData.initBalanceState(false)

          if (payMethod.hasSurcharge()) {
            CheckoutState.sellingData!!.surchargeAmount = payMethod.surcharge
          } else {
            CheckoutState.sellingData!!.surchargeAmount = BigDecimal.ZERO
          }

          customerSelected = true
          selectedPayMethod = payMethod
          customerData.changePayMethod(payMethod)
          syncPayment()
          return
        }
      }

      // Reached in combined mode, or in single mode when one of extData's locks applies.
      choosePayMethod(payMethod, true)
    }
  }

    /**
     * 具体的选择支付方式逻辑
     */
    private fun choosePayMethod(payMethod: SdkCustomerPayMethod, isForced: Boolean = false) {
        // Stops when the session requires a customer that is not set; checkCustomerSet shows the
        // warning itself.
        if (checkCustomerSet()) {
            return
        }

        // Online methods and codes in AppBuildConfig.payCodes cannot be combined with such
        // methods. With online method A in the map, choosing online method B counts A (online with
        // another code) and stops; choosing A again counts nothing unless A's code is in payCodes.
        if (CheckoutState.payMethodAmounts.size > 0) {
            if (payMethod.isOnlinePay || AppBuildConfig.payCodes.contains(payMethod.code)) {
                val size =
                        CheckoutState.payMethodAmounts.keys.count {
                            (it.isOnlinePay && it.code != payMethod.code) ||
                                    AppBuildConfig.payCodes.contains(it.code)
                        }
                if (size > 0) {
                    showToastRes(cn.valririo.www.android_phone_pos.newWholesale.R.string.online_payment_can_not_combine)
                    return
                }
            }
        }

        // Prerequisites remember the method so the guider or tag result can resume it; once both
        // pass, selectedPayMethod is cleared.
        if (AppConfig.shiftLockEnabled && ListUtils.isEmpty(guiders)) {
            selectedPayMethod = payMethod
            selectGuider(1)
            return
        }

        if (!CheckoutState.ignoreDiscount) {
            selectedPayMethod = payMethod
            selectLabel(1)
            return
        } else {
            selectedPayMethod = null
        }

        // Combined mode ends in an amount screen, except code 10, which opens point input. needPay
        // is this method's current amount when it is already in the map, otherwise the maximum.
        if (CheckoutState.pointExchanged) {
            var needPay: BigDecimal? = null
            var otherPaid = BigDecimal.ZERO
            // Sums the amounts of every other method. If the method is already
            // in the map, its current amount becomes the default.
            for ((key, value) in CheckoutState.payMethodAmounts) {
                if (key == payMethod) {
                    needPay = value
                } else {
                    otherPaid = otherPaid.add(value)
                }
            }

            // The maximum starts as what the other methods leave. Code 19 is set to the card's
            // money; code 2 is lowered to balance plus card money when that is smaller. With 100
            // due and 30 elsewhere it is 70, and a balance of 50 lowers it to 50. A balance of
            // zero or less shows a message but still opens the input with the unreduced maximum.
            var max = CheckoutState.discountAmount.subtract(otherPaid)
            when (payMethod.code) {
                19 -> {
                    max = customerData.equivalentShoppingCardMoney
                }
                2 -> {
                    val money = CheckoutState.sellingData!!.customer.money
                    val balance = money.add(customerData.equivalentShoppingCardMoney)

                    if (balance <= BigDecimal.ZERO) {
                        val msg = getString(R.string.hys_customer_balance_less) + NumberUtils.format(CheckoutState.sellingData!!.customer.money)
                        showToastText(msg)
                    } else if (balance <= max) {
                        max = balance
                    }
                }
                10 -> {
                    if (CheckoutState.sellingData!!.customer.point.compareTo(BigDecimal.ZERO) > 0) {
                        ActivityNavigator.startPointInput(this@CheckoutNewActivity, customerData.getPoint(), customerData.getMaxPoint(), CheckoutState.discountAmount)
                    } else {
                        showToastRes(R.string.point_not_enough)
                    }
                    return
                }
                else -> {
                }
            }

            if (needPay == null) {
                needPay = max
            }

            ActivityNavigator.startAmountInput(this, payMethod, needPay, max)
            return
        }

        // Member-only methods need a logged-in member; customerTargetType records which one (0
        // balance, 1 points) before member details open.
        when (payMethod.code) {
            2, 10 -> {
                if (CheckoutState.sellingData!!.customer == null) {
                    customerTargetType = if (payMethod.code == 2) {
                        0
                    } else {
                        1
                    }
                    openLoginMemberDetail()
                    return
                }
            }
        }

        // With a shopping card selected, single mode requires the card to cover the whole rounded
        // amount.
        if (customerData.selectedShoppingCard != null) {
            if (customerData.equivalentShoppingCardMoney.compareTo(CheckoutState.roundingAmount) < 0) {
                showToastText(getString(R.string.shopping_card_amount_insufficient))
                return
            }
        }

        // The combined entry and codes 11 and 13 open the checkout payment screen with the full
        // amount due.
        if (payMethod.code == -999999999 || payMethod.code == 11 || payMethod.code == 13) {
            app.common.util.ActivityNavigator.openCheckoutPayment(this, payMethod, CheckoutState.discountAmount, false)
            return
        }

        // Code 1 opens amount input with the amount due as both default and maximum.
        if (payMethod.code == 1) {
            ActivityNavigator.startAmountInput(this, payMethod, CheckoutState.discountAmount, CheckoutState.discountAmount)
            return
        }

        // Code 10 in single mode pays the whole amount with points. When the money the points can
        // cover (appliedMoneyFromCustomerPoint) is below the amount due, a message suggests
        // combined payment; otherwise balance is turned off, the points go on the sale with
        // pointMode 1 and customerTargetType 1, and the recalculation takes over.
        if (payMethod.code == 10) {
            val point = CheckoutState.sellingData!!.customer.point
            if (point.compareTo(BigDecimal.ZERO) > 0) {
                val pointExchange = CheckoutState.sellingData!!.discountResult.discountOptimization
                val realResult = pointExchange.resolveResult()
                val points = realResult.appliedMoneyFromCustomerPoint
                if (points.compareTo(CheckoutState.discountAmount) < 0) {
                    showToastText(getString(R.string.point_not_enough_choose_combine_pay, NumberUtils.format(points)))
                    return
                } else {
                    customerData.initBalanceState(false)
                    CheckoutState.sellingData!!.surchargeAmount = BigDecimal.ZERO
                    CheckoutState.sellingData!!.payPoint = realResult.appliedCustomerPoint
                    CheckoutState.sellingData!!.pointMode = 1
                    customerTargetType = 1
                    syncPayment()
                    return
                }
            } else {
                showToastRes(R.string.point_not_enough)
                return
            }
        }

        // isForced becomes the password requirement of the balance flow.
        if (payMethod.code == 2) {
            handleDiscountPayment(isForced)
            return
        }

        // Any other method in single mode takes the whole amount due. When reached from
        // onRerunPromotion the map was just emptied, so this becomes its only entry.
        CheckoutState.payMethodAmounts[payMethod] = CheckoutState.discountAmount

        refreshPayData()
    }

    /**
     * Clears one row; the tapped view's tag holds the row's CheckoutDiscountItem. Rows of other
     * types, and discount rows that are neither the entire discount nor tied to a coupon, stay as
     * they are.
     */
    fun payInfoClear(view: View?) {
        val item = view?.tag as? CheckoutDiscountItem
        when (item?.type) {
            0 -> {
                when (item?.discountType) {
                    // Removing the entire discount sets the discount to NO_DISCOUNT, drops the
                    // entire price and recalculates.
                    DiscountType.ENTIRE_DISCOUNT -> {
                        CheckoutState.discount = NumberUtils.NO_DISCOUNT
                        CheckoutState.sellingData!!.defaultAmount = CheckoutState.discount
                        CheckoutState.sellingData!!.entirePrice = null
                        syncPayment()
                    }
                    else -> {
                        if (item?.couponUid != 0L) {
                            // The coupon is removed by uid from CheckoutState and from the sale;
                            // nothing is recalculated when it was not in CheckoutState's list.
                            val removeCoupon = CheckoutState.promotionCoupons
                                    .firstOrNull { coupon -> coupon.promotionCoupon.uid == item?.couponUid }

                            if (CheckoutState.promotionCoupons.remove(removeCoupon)) {
                                CheckoutState.sellingData!!.promotionCoupons.remove(CheckoutState.sellingData!!.promotionCoupons.firstOrNull { coupon -> coupon.promotionCoupon.uid == item?.couponUid })

                                syncPayment()
                            }
                        }
                    }
                }
            }
            2 -> {
                // Clearing points resets point use, tax, payPoint and pointMode; in single mode
                // the balance comes back with no surcharge before the recalculation.
                customerData.setPointUsed(0F)
                CheckoutState.sellingData!!.taxAmount = BigDecimal.ZERO
                CheckoutState.sellingData!!.payPoint = BigDecimal.ZERO
                CheckoutState.sellingData!!.pointMode = 0

                if (!CheckoutState.pointExchanged) {
                    customerData.initBalanceState(true)
                    CheckoutState.sellingData!!.surchargeAmount = BigDecimal.ZERO
                }

                syncPayment()
            }
            3 -> {
                // A pay method row is matched by code. The loop returns right after removing the
                // entry, so it does not go on iterating over the changed map. Online methods also
                // drop their local and external order numbers.
                for ((key) in CheckoutState.payMethodAmounts) {
                    if (key.code == item?.index) {
                        if (key.isOnlinePay) {
                            payData.localOrderNo = null
                            payData.externalOrderNo = null
                        }
                        CheckoutState.payMethodAmounts.remove(key)

                        // In single mode, unless point or balance pay is disabled in extData,
                        // removal turns the balance back on and recalculates. Otherwise a shopping
                        // card entry drops the card and recalculates, and any other entry only
                        // redraws the rows.
                        if (!CheckoutState.pointExchanged && !extData.isPointPayDisabled) {
                            if (!extData.isBalancePayDisabled) {
                                customerData.initBalanceState(true)
                                CheckoutState.sellingData!!.surchargeAmount = BigDecimal.ZERO
                                syncPayment()
                                return
                            }
                        }

                        if (key.code == 19) {
                            customerData.selectedShoppingCard = null
                            CheckoutState.sellingData!!.shoppingCard = null
                            syncPayment()
                        } else {
                            refreshPayData()
                        }

                        return
                    }
                }
            }
        }
    }

    /**
     * Set when the settings result turns the new checkout off; the next onRerunPromotion then
     * finishes this screen with result 1.
     */
    private var pendingRefresh = false

    /**
     * Starts a recalculation of the pre-ticket's discounts behind a loading indicator. With
     * isSkipSync or offline set nothing is recalculated or shown, so flags such as
     * customerSelected stay pending. onRerunPromotion dismisses the loading and acts on the
     * pending flags.
     */
    private fun syncPayment() {
        if (!extData.isSkipSync && !extData.isOffline) {
            showLoadingDefault()
            CheckoutState.preTicket!!.recalculateDiscount()
        }
    }

    private fun showMessageDialog(msg: String) {
        ConfirmDialog2.newInstance(msg).apply {
            setDialogCancelable(true)
        }.show(this)
    }

    /**
     * Results from the screens this activity opens, matched by request code; codes without a
     * branch go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Prepaid card result: the used amount becomes both the paid amount limit and the map
            // entry of the returned method.
            requestCode == 275 && resultCode == RESULT_OK -> {
                val costs = data?.getSerializableExtra("intent_pre_data") as? MutableList<cn.valririo.www.vo.PrepaidCardCost>
                CheckoutState.prepaidCardCosts = costs
                val amount = data?.getSerializableExtra("useAmount") as? BigDecimal
                CheckoutState.paidAmountLimit = amount
                val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                CheckoutState.payMethodAmounts[method!!] = CheckoutState.paidAmountLimit!!
                refreshPayData()
            }

            // Guider result. A target extra of 1 means a pay method was waiting for the guider, so
            // it is resumed through choosePayMethod without isForced.
            requestCode == 41 -> {
                if (resultCode == RESULT_OK) {
                    guiders = data?.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>
                    updateGuiderView()
                    if (data != null && data.getIntExtra("target", 0) == 1) {
                        selectedPayMethod?.let { choosePayMethod(it) }
                    }
                }
            }

            // Remark result: OK stores the returned text and result 1 clears it, in both cases on
            // the session sale as well; other results keep the remark.
            requestCode == 42 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        remarks = data?.getStringExtra("remark")
                        RamState.sessionData.saleData.remarkText = remarks
                    }
                    1 -> {
                        remarks = null
                        RamState.sessionData.saleData.remarkText = null
                    }
                }
                updateRemarkView()
            }

            // Tag result: OK replaces the selected tags and rechecks required groups, resuming a
            // waiting pay method when target is 1; result 1 clears all tags. The cast to
            // Collection<Nothing> only satisfies addAll's generic type.
            requestCode == 225 -> {
                if (resultCode == RESULT_OK) {
                    extData.ticketTags.clear()
                    val tags = data?.getSerializableExtra("userTicketTagList") as? ArrayList<*>
                    @Suppress("UNCHECKED_CAST")
                    tags?.let { extData.ticketTags.addAll(it as Collection<Nothing>) }
                    checkRequiredTicketTags()
                    if (data != null && data.getIntExtra("target", 0) == 1) {
                        selectedPayMethod?.let { choosePayMethod(it) }
                    }
                } else if (resultCode == 1) {
                    extData.ticketTags.clear()
                    checkRequiredTicketTags()
                }
                updateLabelView()
            }

            // After the customer screens, customer data is reloaded and marked for refresh and
            // recalculation; onRerunPromotion's needsRecalc branch then rebuilds the methods and
            // applies the member discount according to customerTargetType.
            requestCode == 27 -> {
                initCustomerData()
                customerData.isNeedRefresh = true
                customerData.needsRecalc = true
                syncPayment()
            }

            requestCode == CustomerDetailActivityNew.Companion.getRequestCode() -> {
                initCustomerData()
                customerData.isNeedRefresh = true
                customerData.needsRecalc = true
                syncPayment()
            }

            // On OK the coupon flag and point use are reset and checkout is tried again.
            requestCode == 43 -> {
                if (resultCode == RESULT_OK) {
                    couponApplied = false
                    customerData.setPointUsed(0f)
                    tryCheckout()
                }
            }

            // Returns without passing the result to the base class.
            requestCode == 218 -> {
                return
            }

            // Settings result. Result 1 turns the new checkout off and restores the sale, so the
            // following recalculation finishes this screen with result 1. Otherwise the panels are
            // refreshed, and payments are cleared when table mode changed while settings were
            // open, since that adds or removes the combined entry.
            requestCode == 219 -> {
                if (resultCode == 1) {
                    PosSettings.setPayFeatureEnabled(false)
                    AppConfig.useNewCheckout = false
                    pendingRefresh = true
                    resetSellingData()
                } else {
                    setupOptionalPanels()
                    if (lastCombinePayEnabled != AppConfig.tableModeEnabled) {
                        clearPayments()
                    }
                }
            }

            // Amount input result. OK stores the amount for the method, and for code 19 also on
            // the selected card. Cancelling a code 19 input that had no entry yet drops the card
            // and recalculates, so an unconfirmed card does not stay on the sale.
            requestCode == 217 -> {
                val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                if (resultCode == RESULT_OK) {
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    if (method!!.code == 19) {
                        customerData.selectedShoppingCard!!.amount = amount!!
                    }
                    CheckoutState.payMethodAmounts[method] = amount!!
                    refreshPayData()
                } else if (resultCode == RESULT_CANCELED) {
                    if (method!!.code == 19 && !CheckoutState.payMethodAmounts.containsKey(method)) {
                        customerData.selectedShoppingCard = null
                        CheckoutState.sellingData!!.shoppingCard = null
                        syncPayment()
                    }
                }
            }

            // Third-party device result; its resultCode is kept for saveAllData. On OK,
            // changeEnabled becomes false so tryCheckout skips its third-party step, the paid
            // amount becomes the online amount, allowCoupon lets it skip the online step too, and
            // checkout resumes. A failure shows the error and restores the default discount.
            requestCode == 16841 -> {
                Logger.debug("resultCode = $resultCode")
                val payResult = data?.getSerializableExtra("payResultData") as? PayResult
                statusData.payResultCode = payResult!!.resultCode
                if (resultCode == RESULT_OK) {
                    if (statusData.payResultCode == 0) {
                        showShortMessage(R.string.pay_success)
                    } else {
                        if (payResult.errorMsg != null) {
                            showShortMessage(payResult.errorMsg)
                        } else {
                            showMessageDialog(getString(R.string.order_pay_unconfirm_warning))
                        }
                    }
                    payData.ticketPayment = data?.getSerializableExtra("pay_type") as? SdkTicketPayment
                    CheckoutState.changeEnabled = false
                    CheckoutState.onlinePayAmount = payResult.paidAmount
                    if (ListUtils.isNotEmpty(CheckoutState.thirdPartyPayments)) {
                        if ("WPOS-MINI" == Build.MODEL) {
                            thirdPayCode = CheckoutState.thirdPartyPayments!![0].payCode
                            thirdPayName = CheckoutState.thirdPartyPayments!![0].payName
                        }
                        val thirdPaySn = CheckoutState.thirdPartyPayments!![0].sn
                        Logger.info("dev", "thirdPaySn >>> $thirdPaySn")
                        // Remarks A and sn 123 give A(123); with no remark the sn alone is used.
                        remarks = if (remarks != null) "$remarks($thirdPaySn)" else thirdPaySn
                    }
                    CheckoutState.allowCoupon = true
                    tryCheckout()
                } else {
                    showShortMessage(payResult.errorMsg)
                    CheckoutState.preTicket!!.saleData.defaultAmount = NumberUtils.DEFAULT_DISCOUNT
                }
            }

            // Pay screen results. OK records the order number and amount and tries checkout;
            // result 1 records the amount with no order number and does not check out.
            requestCode == 220 || requestCode == 221 -> {
                LogService.getInstance().saveLog("CheckoutNewActivity onActivityResult requestCode =$requestCode;resultCode =$resultCode")
                if (resultCode == RESULT_OK) {
                    payData.thirdPayOrderNo = data?.getStringExtra("data")
                    val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    savePayItem(method, amount!!)
                    refreshPayData()
                    tryCheckout()
                } else if (resultCode == 1) {
                    payData.thirdPayOrderNo = null
                    val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    savePayItem(method, amount!!)
                    refreshPayData()
                }
            }

            // Same as the OK case of 220 and 221; other results are ignored.
            requestCode == 222 -> {
                LogService.getInstance().saveLog("CheckoutNewActivity onActivityResult requestCode =$requestCode;resultCode =$resultCode")
                if (resultCode == RESULT_OK) {
                    payData.thirdPayOrderNo = data?.getStringExtra("data")
                    val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    savePayItem(method, amount!!)
                    refreshPayData()
                    tryCheckout()
                }
            }

            // Coupon result: the sale's coupons are copied into CheckoutState, and when there are
            // any the points are dropped. The recalculation runs for any result.
            requestCode == 201 -> {
                if (resultCode == RESULT_OK) {
                    val coupons = ArrayList(CheckoutState.sellingData!!.promotionCoupons)
                    CheckoutState.promotionCoupons = coupons
                    if (ListUtils.isNotEmpty(CheckoutState.promotionCoupons)) {
                        CheckoutState.sellingData!!.payPoint = BigDecimal.ZERO
                    }
                }
                syncPayment()
            }

            // Point result: usePoint defaults to 0 when the extra is missing; tax and payPoint
            // both get the points, and pointMode is 1 only for a positive value.
            requestCode == 17 -> {
                if (resultCode == RESULT_OK) {
                    customerData.usePoint = 0.0f
                    if (data != null && data.hasExtra("usePoint")) {
                        customerData.usePoint = data.getFloatExtra("usePoint", 0.0f)
                    }
                    CheckoutState.sellingData!!.taxAmount = BigDecimal(customerData.getPoint().toDouble())
                    CheckoutState.sellingData!!.payPoint = BigDecimal(customerData.getPoint().toDouble())
                    CheckoutState.sellingData!!.pointMode = if (customerData.getPoint() > 0) 1 else 0
                    syncPayment()
                }
            }

            // Removes the blur laid by onFirstFocus and counts it.
            requestCode == 226 -> {
                Blurry.delete(getCachedView(R.id.root_rl) as RelativeLayout)
                PosSettings.setBlurCount(PosSettings.getBlurCount() + 1)
                refreshPayData()
            }

            requestCode == 233 && resultCode == RESULT_OK -> {
                customerData.selectedShoppingCard = data?.getSerializableExtra("shoppingCardSelect") as ShoppingCardCost?
                applyShoppingCardPay()
                super.onActivityResult(requestCode, resultCode, data)
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Resets payments after a mode or table mode change: points are dropped, pages are rebuilt
     * (initViews also reposts the balance flow), the map is emptied, customerData is enabled only
     * in single mode, surcharge and card are cleared, and the sale is recalculated.
     */
    private fun clearPayments() {
        RamState.sessionData.saleData.payPoint = BigDecimal.ZERO
        RamState.sessionData.saleData.pointMode = 0
        initViews()
        CheckoutState.payMethodAmounts.clear()
        customerData.isEnabled = !CheckoutState.pointExchanged
        CheckoutState.sellingData!!.surchargeAmount = BigDecimal.ZERO
        customerData.selectedShoppingCard = null
        CheckoutState.sellingData!!.shoppingCard = null
        syncPayment()
    }

    /**
     * Copied from AppConfig.discountApplied by startOnlinePay and set to true by face pay. True
     * selects payOnline, queryPayment and cancellation by local order; false selects
     * payOnlineByTicket, waiting for the QR payment and cancellation by ticket.
     */
    private var discountApplied = false

    private fun savePayItem(payMethod: SdkCustomerPayMethod?, amount: BigDecimal) {
        // 混合支付且已有支付单号时，只处理 code 为 -999999999 的支付方式
        if (combinePay && !payData.thirdPayOrderNo.isNullOrEmpty()) {
            // In combined mode with an order number, only the combined entry's result is kept: the
            // old combined entry is removed and the amount is booked on alipayPayMethod when
            // isBankCardNumber accepts the order number, otherwise on onlinePayMethod. Results for
            // other methods are dropped in that case. Otherwise the amount goes on the given
            // method.
            val payMethodCode = payMethod!!.code
            if (payMethodCode == null || payMethodCode != -999999999) {
                return
            }
            for (item in CheckoutState.payMethodAmounts.keys) {
                val code = item.code
                if (code != null && code == -999999999) {
                    CheckoutState.payMethodAmounts.remove(item)
                    break
                }
            }
            if (OnlinePayRequests.isBankCardNumber(payData.thirdPayOrderNo))
                CheckoutState.payMethodAmounts[alipayPayMethod!!] = amount
            else
                CheckoutState.payMethodAmounts[onlinePayMethod!!] = amount
            return
        }
        CheckoutState.payMethodAmounts[payMethod!!] = amount
    }

    /**
     * A chosen guider activates the label, narrows its left padding from 12 to 4 dp and shows the
     * stick view; updateRemarkView and updateLabelView do the same for a remark and for selected
     * tags.
     */
    private fun updateGuiderView() {
        guider_tv.isActivated = ListUtils.isNotEmpty(guiders)
        val paddingLeft = if (ListUtils.isNotEmpty(guiders)) AndroidUtil.dp2px(4) else AndroidUtil.dp2px(12)
        guider_tv.setPadding(paddingLeft, 0, AndroidUtil.dp2px(12), 0)
        guider_stick_rl.visibility = if (ListUtils.isNotEmpty(guiders)) View.VISIBLE else View.GONE
    }

    private fun updateRemarkView() {
        if (remarks.isNullOrEmpty()) {
            remark_tv.isActivated = false
            remark_tv.setPadding(AndroidUtil.dp2px(12), 0, AndroidUtil.dp2px(12), 0)
            remark_stick_rl.visibility = View.GONE
        } else {
            remark_tv.isActivated = true
            remark_tv.setPadding(AndroidUtil.dp2px(4), 0, AndroidUtil.dp2px(12), 0)
            remark_stick_rl.visibility = View.VISIBLE
        }
    }

    private fun updateLabelView() {
        extData.ticketTags.also {
            if (it.isNullOrEmpty()) {
                label_tv.isActivated = false
                label_tv.setPadding(AndroidUtil.dp2px(12), 0, AndroidUtil.dp2px(12), 0)
                label_stick_rl.visibility = View.GONE
            } else {
                label_tv.isActivated = true
                label_tv.setPadding(AndroidUtil.dp2px(4), 0, AndroidUtil.dp2px(12), 0)
                label_stick_rl.visibility = View.VISIBLE
            }
        }
    }

    // 初始化会员信息+提成信息数据
    private fun initCustomerData() {

        // Reloads member data; the shopping card is calculated before commission, points and
        // service fee. payPoint is zeroed, so a reload drops any point exchange.
        customerData.restoreOuterCustomer()
        customerData.calculateShoppingCard()

        // 提成数据
        customerData.initCommission()

        // 积分数据
        customerData.initPoint()

        // 服务费数据
        customerData.initServiceFee()

        // 积分兑换
        RamState.sessionData.saleData.payPoint = BigDecimal.ZERO

        if (CheckoutState.sellingData!!.customer != null) {
            customer_name_tv.text = CheckoutState.sellingData!!.customer.name
            customer_ll.isActivated = true
        } else {
            customer_name_tv.text = getString(R.string.customer_login)
            customer_iv.setImageDrawable(resources.getDrawable(R.drawable.customer_pic_state))
            customer_ll.isActivated = false
        }

        // 抵扣
        val useCustomerBalance = !CheckoutState.pointExchanged &&
                CheckoutState.sellingData!!.customer != null &&
                customerTargetType == 0
        // The balance is used only in single mode, with a member, when the target type is 0.
        customerData.initBalanceState(useCustomerBalance)

        // 刷新一下各种支付方式
        fragments.forEach {
            // Pages refresh their items; on the first call, from initData, there are no pages yet.
            if (it is PayMethodFragment) {
                it.refreshCodeItems()
            }
        }
    }

    /**
     * Starts the online request for CheckoutState.customerPayMethod, which tryCheckout sets to the
     * first online entry; nothing happens when it is null. The position is passed on as the
     * dialog's request code; callers pass 10 or 0.
     */
    private fun startOnlinePay(onlinePayPosition: Int) {
        LogService.getInstance().log("startOnlinePay onlinePayMethod..." + CheckoutState.customerPayMethod)
        CheckoutState.customerPayMethod?.let {
            discountApplied = AppConfig.discountApplied
            // discountApplied is copied afresh on each start. General open pay without it sends a
            // scan request with a retry policy, face pay methods go to startWxFacePay, and the
            // others call requestOnlinePay; each tag is registered so onHttpRespond accepts the
            // reply.
            if (!discountApplied && it.isGeneralOpenPay) {
                discountApplied = false
                val generalRequestTag = tag + "generalCodeCheckRequest"
                OnlinePayRequests.posScanClientPay(
                    CheckoutState.preTicket!!.externalOrderId,
                    CheckoutState.onlinePayAmount,
                    it.name,
                    payData.thirdPayOrderNo,
                    generalRequestTag,
                    ApiRequest.retryPolicy()
                )
                addTag(generalRequestTag)
                showOnlinePayDialog(onlinePayPosition, generalRequestTag)
            } else if (it.isWxFacePay) {
                startWxFacePay(it)
            } else {
                val onlinePayRequestTag = tag + "onlinePay"
                requestOnlinePay(onlinePayPosition, it.code, onlinePayRequestTag)
                showOnlinePayDialog(onlinePayPosition, onlinePayRequestTag)
            }
        }
    }

    /**
     * discountApplied picks the request form; only payOnlineByTicket takes the position.
     */
    private fun requestOnlinePay(onlinePayPosition: Int, onlinePayMethodCode: Int, tag: String) {
        if (discountApplied) {
            OnlinePayRequests.payOnline(
                CheckoutState.preTicket!!.externalOrderId,
                payData.thirdPayOrderNo,
                CheckoutState.onlinePayAmount,
                onlinePayMethodCode,
                CheckoutState.sellingData!!.productList,
                tag
            )
        } else {
            OnlinePayRequests.payOnlineByTicket(
                CheckoutState.preTicket!!.externalOrderId,
                payData.thirdPayOrderNo,
                CheckoutState.onlinePayAmount,
                onlinePayMethodCode,
                onlinePayPosition,
                CheckoutState.sellingData!!.productList,
                tag
            )
        }
        addTag(tag)
    }

    //进入人脸支付
    private fun startWxFacePay(facePayMethod: SdkCustomerPayMethod) {
        // The face pay callbacks switch to the UI thread before touching views. A face code
        // becomes the third-party order number and starts payOnline with discountApplied set, so
        // its reply takes the discountApplied path in onHttpRespond. paySuccess and
        // goActivateDevice do nothing here.
        showLoadingWithLog(getString(R.string.alipay_del))
        WxApiHelper.goWxFacePay(
            true,
            CheckoutState.onlinePayAmount,
            facePayMethod,
            "0",
            object : WxFacePayCallBack {
                override fun paySuccess(
                    totalAmount: String,
                    paymethod: String,
                    facePayRemark: String,
                    externalOrderNo: String
                ) {
                }

                override fun payFail(msg: String) {
                    runOnUiThread {
                        dismissLoading()
                        if (StringUtil.isNotEmpty(msg)) {
                            showShortMessage(msg)
                        }
                    }
                }

                override fun goActivateDevice(params: HashMap<Any?, Any?>?) {}
                override fun brushFaceSuccess(faceCode: String) {
                    runOnUiThread {
                        dismissLoading()
                        payData.thirdPayOrderNo = faceCode
                        discountApplied = true
                        val onlinePayRequestTag = tag + "onlinePay"
                        OnlinePayRequests.payOnline(
                            CheckoutState.preTicket!!.externalOrderId,
                            payData.thirdPayOrderNo,
                            CheckoutState.onlinePayAmount,
                            facePayMethod.code,
                            CheckoutState.sellingData!!.productList,
                            onlinePayRequestTag
                        )
                        addTag(onlinePayRequestTag)

                        showOnlinePayDialog(10, tag + "onlinePay")
                    }
                }
            })
    }

    /**
     * Reports the outcome only when the current online method is a face pay method.
     */
    private fun notifyWxFacePayResult(result: Boolean) {
        if (CheckoutState.customerPayMethod != null && CheckoutState.customerPayMethod!!.isWxFacePay) {
            if (result) {
                WxApiHelper.updateWxpayfacePaySuccess()
            } else {
                WxApiHelper.updateWxpayfacePayError()
            }
        }
    }

    /**
     * Shows at most one online pay dialog; a call while it is added does nothing. onLoadingEvent
     * handles the events carrying this tag.
     */
    private fun showOnlinePayDialog(requestCode: Int, tag: String) {
        if (activityCallback?.loadingDialog?.isAdded == true)
            return
        activityCallback?.loadingDialog =
            LoadingDialog.newInstance(tag, AndroidUtil.getString(R.string.online_pay_ing), 3, requestCode)
        activityCallback?.loadingDialog!!.show(this)
    }

    override fun onClick(view: View?) {
        if (isActive && !DeviceUtil.isFastClick()) {
            when (view?.id) {
                // Switching mode sets pointExchanged (false for single, true for combined),
                // updates the tab selection and clears payments; tapping the mode already active
                // does nothing.
                R.id.single_pay_ll -> {
                    if (CheckoutState.pointExchanged) {
                        CheckoutState.pointExchanged = false
                        (getCachedView(R.id.combine_pay_tv) as TextView).isSelected = false
                        (getCachedView(R.id.single_pay_tv) as TextView).isSelected = true
                        clearPayments()
                    }
                }

                R.id.combine_pay_ll -> {
                    if (!CheckoutState.pointExchanged) {
                        CheckoutState.pointExchanged = true
                        (getCachedView(R.id.single_pay_tv) as TextView).isSelected = false
                        (getCachedView(R.id.combine_pay_tv) as TextView).isSelected = true
                        clearPayments()
                    }
                }

                R.id.customer_ll -> openLoginMemberDetail()

                R.id.guider_ll -> selectGuider(0)

                R.id.remark_ll -> ActivityNavigator.openRemark(this, remarks)

                R.id.label_ll -> selectLabel(0)

                // The discount input needs a positive discountable amount. Without the receipt
                // discount right, an authorization dialog opens; on success the flag is set and
                // the button is clicked again, which now opens the input.
                R.id.discount_btn -> {
                    if (CheckoutState.canDiscountAmount.compareTo(BigDecimal.ZERO) > 0) {
                        if (!cashierConfirmed) {
                            val dialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_DST)
                            dialog.setListener(object : AuthDialog.AuthCallback {
                                override fun onAuthorized(cashier: SdkCashier) {
                                    cashierConfirmed = true
                                    (getCachedView(R.id.discount_btn) as Button).performClick()
                                }
                                override fun onCancel() {}
                            })
                            dialog.show(this)
                        } else {
                            ActivityNavigator.openDiscountInput(this, CheckoutState.discount)
                        }
                    } else {
                        showShortMessage(R.string.order_can_not_change_amount)
                    }
                }

                R.id.coupon_btn -> ActivityNavigator.openCouponSelect(this, false, null)

                R.id.print_btn -> {}

                R.id.finish_btn -> {
                    DeviceUtil.isFastClick()
                    tryCheckout()
                }
            }
        }
    }

    /**
     * Callers pass 1 from pay method prerequisites and 0 from the panel and the final checks.
     */
    private fun selectGuider(index: Int) {
        app.common.util.ActivityNavigator.openGuiderChoose(this, guiders, false, index, null)
    }

    private fun selectLabel(index: Int) {
        ActivityNavigator.openLabelSelect(this, extData.ticketTags, index)
    }

    /**
     * Opens the customer detail screen with target 1; used after the balance dialog returns a
     * result.
     */
    fun openCustomerList() {
        val intent = Intent(this, CustomerDetailActivityNew::class.java)
        intent.putExtra("target", 1)
        ActivityNavigator.startCustomerDetail(this, intent)
    }

    /**
     * With a member, the detail screen opens with target 0 and customerTargetType is reset to 0;
     * without one, customer search opens.
     */
    fun openLoginMemberDetail() {
        if (CheckoutState.sellingData!!.customer != null) {
            val intent = Intent(this, CustomerDetailActivityNew::class.java)
            intent.putExtra("sdkCustomer", CheckoutState.sellingData!!.customer as Serializable)
            intent.putExtra("target", 0)
            ActivityNavigator.startCustomerDetail(this, intent)
            customerTargetType = 0
        } else {
            ActivityNavigator.openCustomerSearch(this)
        }
    }

    /**
     * Runs after a recalculation for a new member, only for a ticket with batchId 0. Point use is
     * cleared first; target 0 starts the balance flow, and target 1 opens point exchange when the
     * member has points.
     */
    private fun applyMemberDiscount() {
        customerData.setPointUsed(0f)

        if (CheckoutState.preTicket!!.batchId == 0L && CheckoutState.sellingData!!.customer != null) {
            Logger.debug("customerTargetType = $customerTargetType")

            if (customerTargetType == 0) {
                handleDiscountPayment()
            } else if (customerTargetType == 1) {
                val point = CheckoutState.sellingData!!.customer.point
                if (point > BigDecimal.ZERO) {
                    ActivityNavigator.openPointExchange(this, customerData.getPoint(), customerData.getMaxPoint(), CheckoutState.discountAmount)
                } else {
                    showShortMessage(R.string.point_not_enough)
                }
            }
        }
    }

    fun getPayItems(): List<CheckoutDiscountItem> = itemList

    private lateinit var header: View

    private var payDataItems: MutableList<CheckoutDiscountItem> = ArrayList()

    /**
     * Rebuilds itemList in a fixed order: payment surcharge or discount, item discounts merged by
     * type and coupon, pass product use, points, prepayment, then one row per pay method. It then
     * sets the header, the amount still due, and the finish or summary view.
     */
    private fun refreshPayData() {
        Logger.debug("setPayData amount = " + CheckoutState.sellingData!!.totalDiscount)
        itemList.clear()
        var passProductPayAmount: BigDecimal? = BigDecimal.ZERO
        val discountResult = CheckoutState.sellingData!!.discountResult
        if (discountResult != null) {
            // The discounted basket's payment discount money gets its own type 5 row when it is
            // not zero; the row name is one of two fixed names chosen by its sign.
            val surcharge = CheckoutState.sellingData!!.discountResult?.discountedBasket?.getPaymentDiscountMoney(null)
            if (surcharge != null && surcharge.compareTo(BigDecimal.ZERO) != 0) {
                itemList.add(CheckoutDiscountItem().apply {
                    name = if (surcharge > BigDecimal.ZERO) "\u652f\u4ed8\u9644\u52a0\u8d39" else "\u652f\u4ed8\u4f18\u60e0"
                    total = surcharge
                    type = 5
                })
            }
            // Coupons are filtered before the composites are read, so rows refer only to coupons
            // still allowed.
            loadPromotionCoupons()
            val itemDiscounts = discountResult.basketItemDiscounts
            if (!itemDiscounts.isNullOrEmpty()) {
                for (itemDiscount in itemDiscounts) {
                    if (!itemDiscount.discountComposites.isNullOrEmpty()) {
                        composites@ for (discountComposite in itemDiscount.discountComposites) {
                            // Composites at NO_DISCOUNT add nothing. A composite whose rule
                            // carries a coupon uid other than 0 is linked to the matching
                            // CheckoutState coupon, if there is one.
                            if (discountComposite != null && discountComposite.discount.compareTo(NumberUtils.NO_DISCOUNT) != 0) {
                                val promotionCoupon: CustomerPromotionCoupon? =
                                    if (discountComposite.discountCompositeGroup.discountModel.promotionRuleConfiguration.promotionCoupon.uid != 0L) {
                                        CheckoutState.promotionCoupons.firstOrNull {
                                            it.promotionCouponUid == discountComposite.discountCompositeGroup.discountModel.promotionRuleConfiguration.promotionCoupon.uid
                                        }
                                    } else {
                                        null
                                    }
                                // Discounts of the same type and coupon are summed into one row
                                val existing = itemList.firstOrNull {
                                    it.type == 0 && it.discountType == discountComposite.discountType &&
                                            if (promotionCoupon != null) {
                                                it.couponUid == promotionCoupon.promotionCoupon.uid
                                            } else {
                                                it.couponUid == 0L
                                            }
                                }
                                if (existing != null) {
                                    // Merged rows accumulate the negative of discountPrice times
                                    // quantity: 5 on 3 items gives -15, and a second composite of
                                    // 5 on 2 items brings the row to -25.
                                    existing.total = existing.total - discountComposite.discountPrice * itemDiscount.quantity
                                } else {
                                    val payDataItem = CheckoutDiscountItem().apply {
                                        // info shows the discount rate followed by a percent sign.
                                        info = NumberUtils.format(discountComposite.discount) + "%"
                                        total = -discountComposite.discountPrice * itemDiscount.quantity
                                        type = 0
                                        discountType = discountComposite.discountType
                                        if (promotionCoupon != null) {
                                            couponName = promotionCoupon.promotionCoupon.name
                                            couponUid = promotionCoupon.promotionCoupon.uid
                                        }
                                    }
                                    when (discountComposite.discountType) {
                                        DiscountType.ENTIRE_DISCOUNT -> payDataItem.name = getString(R.string.entire_discount)
                                        DiscountType.CUSTOMER_DISCOUNT -> {
                                            if (AppConfig.customerDiscountOnlyForCustomerPay) {
                                                payDataItem.name = getString(R.string.customer_discount_only)
                                            } else {
                                                payDataItem.name = getString(R.string.customer_discount)
                                            }
                                        }
                                        DiscountType.PROMOTION_GIFT -> payDataItem.name = getString(R.string.promotion_gift)
                                        DiscountType.PROMOTION_PRODUCT_REDEMPTION -> payDataItem.name = getString(R.string.promotion_product_redemption)
                                        DiscountType.PROMOTION_CASH_BACK -> payDataItem.name = getString(R.string.promotion_cash_back)
                                        DiscountType.PROMOTION_PRODUCT_DISCOUNT -> payDataItem.name = getString(R.string.takeout_order_checkout_total_discount)
                                        DiscountType.ITEM_MANUAL_DISCOUNT -> payDataItem.name = getString(R.string.item_manual_discount)
                                        DiscountType.PROMOTION_PRODUCT_HALF_PRICE -> payDataItem.name = getString(R.string.promotion_product_half_price)
                                        DiscountType.PROMOTION_COMBO -> payDataItem.name = getString(R.string.promotion_combo)
                                        DiscountType.PROMOTION_GRADIENT_DISCOUNT -> payDataItem.name = getString(R.string.promotion_gradient)
                                        // Point money discount is shown as its own row further below
                                        DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT -> continue@composites
                                        DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT -> {
                                            payDataItem.name = getString(R.string.customer_point_exchange_product_discount)
                                            // Wholesale uses type 6, which the row click handler
                                            // has no case for.
                                            payDataItem.type = if (IndustryChecks.isWholesale()) 6 else 2
                                        }
                                        DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT -> {
                                            payDataItem.name = getString(R.string.promotion_pass_product)
                                            // Only a pass product row records additionalAmount;
                                            // the type 4 row below appears only when it is
                                            // positive.
                                            passProductPayAmount = CheckoutState.sellingData!!.additionalAmount
                                        }
                                        else -> {
                                        }
                                    }
                                    itemList.add(payDataItem)
                                }
                            }
                        }
                    }
                }
            }
        }
        if (passProductPayAmount != null && passProductPayAmount > BigDecimal.ZERO) {
            itemList.add(CheckoutDiscountItem().apply {
                name = getString(R.string.use_pass_product)
                total = -passProductPayAmount
                type = 4
            })
        }
        if (CheckoutState.sellingData!!.payPoint != null
            && CheckoutState.sellingData!!.payPoint > BigDecimal.ZERO
        ) {
            // No separate point row when points were already used to redeem a product
            if (itemList.firstOrNull { it.discountType == DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT } == null) {
                itemList.add(CheckoutDiscountItem().apply {
                    name = getString(R.string.customer_point_exchange_money_discount)
                    info = getString(
                        R.string.customer_point_used,
                        NumberUtils.format(CheckoutState.sellingData!!.payPoint)
                    )
                    // The info shows the points used, while the total is the money from points,
                    // taken from serviceAmount.
                    total = -CheckoutState.sellingData!!.serviceAmount
                    type = if (IndustryChecks.isWholesale()) 6 else 2
                })
            }
        }
        // A prepayment on the sale is shown as type 7 and is put first among the ticket payments
        // by saveAllData.
        if (CheckoutState.sellingData!!.ticketPayment != null) {
            itemList.add(CheckoutDiscountItem().apply {
                name = getString(R.string.prepay_amount)
                total = -CheckoutState.sellingData!!.ticketPayment.amount
                type = 7
            })
        }
        for (payItem in CheckoutState.payMethodAmounts) {
            itemList.add(CheckoutDiscountItem().apply {
                // showName is preferred, falling back to displayName.
                name = payItem.key.showName ?: payItem.key.displayName
                info = ""
                total = -payItem.value
                type = 3
                index = payItem.key.code
            })
        }
        if (itemList.isNotEmpty()) {
            (getCachedView(R.id.summary_board_ll) as LinearLayout).setBackgroundColor(AndroidUtil.getColor(R.color.white))
            // The header shows the amount due when pay methods are hidden or in wholesale,
            // otherwise the original product total.
            if (extData.isPayMethodHidden() || IndustryChecks.isWholesale()) {
                headerView.findViewById<TextView>(R.id.result_tv).text = NumberUtils.format(CheckoutState.discountAmount)
            } else {
                headerView.findViewById<TextView>(R.id.result_tv).text = NumberUtils.format(CheckoutState.originalProductAmount)
            }
            getCachedView(R.id.result_ll_dv)!!.visibility = View.VISIBLE
            // The header is added only when the list has none, so repeated redraws do not stack
            // it.
            if ((getCachedView(R.id.pay_data_sls) as StaticListView).headerViewsCount == 0) {
                (getCachedView(R.id.pay_data_sls) as StaticListView).addHeaderView(headerView)
            }
            (getCachedView(R.id.pay_data_sls) as StaticListView).adapter = PayDataAdapter(this, itemList)
            (getCachedView(R.id.sv) as ScrollView).post {
                (getCachedView(R.id.sv) as ScrollView).fullScroll(View.FOCUS_DOWN)
            }
        } else {
            (getCachedView(R.id.summary_board_ll) as LinearLayout).background =
                resources.getDrawable(R.drawable.checkout_card_ll_bg)
            getCachedView(R.id.result_ll_dv)!!.visibility = View.GONE
            (getCachedView(R.id.pay_data_sls) as StaticListView).removeHeaderView(headerView)
            (getCachedView(R.id.pay_data_sls) as StaticListView).adapter = null
        }
        // The label shows due minus paid; overpayment gives a negative value, which saveAllData
        // reads back as change. With 100 due and 120 paid it shows -20 and the finish view
        // appears.
        val realTake = CheckoutState.discountAmount
        var payAmount = BigDecimal.ZERO
        for (payItem in CheckoutState.payMethodAmounts) {
            payAmount += payItem.value
        }
        (getCachedView(R.id.real_take_tv) as TextView).text = NumberUtils.format(realTake - payAmount)
        if (payAmount >= realTake) {
            showPaymentFinish(payAmount, realTake)
        } else {
            showSummaryBoard(realTake)
        }
    }

    /**
     * 显示已完成收款的界面。
     */
    private fun showPaymentFinish(paid: BigDecimal, total: BigDecimal) {
        // Hides the pay methods and summary. Overpayment shows the paid amount and the change, 120
        // and 20 for 120 paid against 100, and activates the result row.
        val paymentLL = getCachedView(R.id.pay_method_ll) as LinearLayout
        paymentLL.visibility = View.GONE
        val finishLL = getCachedView(R.id.finish_ll) as LinearLayout
        finishLL.visibility = View.VISIBLE

        if (paid > total) {
            val finishTV = getCachedView(R.id.finish_tv) as TextView
            finishTV.text = getString(R.string.real_take_with_change_info, AppConstants.currencySymbol + NumberUtils.formatMoney(paid), AppConstants.currencySymbol + NumberUtils.formatMoney(paid.subtract(total)))
            val finishResultLL = getCachedView(R.id.finish_result_ll) as LinearLayout
            finishResultLL.isActivated = true
        } else {
            val finishTV = getCachedView(R.id.finish_tv) as TextView
            finishTV.text = getString(R.string.real_take_info, AppConstants.currencySymbol + NumberUtils.formatMoney(paid))
            val finishResultLL = getCachedView(R.id.finish_result_ll) as LinearLayout
            finishResultLL.isActivated = false
        }

        val summaryBoardLL = getCachedView(R.id.summary_board_ll) as LinearLayout
        summaryBoardLL.visibility = View.GONE
        val finishResultLL = getCachedView(R.id.finish_result_ll) as LinearLayout
        finishResultLL.visibility = View.VISIBLE
    }

    /**
     * 显示汇总信息
     */
    private fun showSummaryBoard(amount: BigDecimal) {
        // Reverse of showPaymentFinish: summary and pay methods visible, finish views hidden.
        val finishResultLL = getCachedView(R.id.finish_result_ll) as LinearLayout
        finishResultLL.visibility = View.GONE
        val summaryBoardLL = getCachedView(R.id.summary_board_ll) as LinearLayout
        summaryBoardLL.visibility = View.VISIBLE
        val paymentLL = getCachedView(R.id.pay_method_ll) as LinearLayout
        paymentLL.visibility = View.VISIBLE
        val finishLL = getCachedView(R.id.finish_ll) as LinearLayout
        finishLL.visibility = View.GONE
    }

    private fun tryCheckout(): Boolean {
        // After payment has started, this only finishes the screen, and only once finishWithResult
        // has set needsFinish.
        if (CheckoutState.cashPaymentDone) {
            if (this.needsFinish) {
                CheckoutState.reset()
                setResult(Activity.RESULT_OK)
                finish()
                postTakeOutPayEvent()
            }
            return false
        }
        //Electronic invoice data has to be entered first
        if (InvoiceUploader.isInvoiceEnabled() && RamState.twInvoiceEnabled && loadInvoiceNumber()) {
            requestInvoiceNumbers()
            return false
        }
        // The first hang order is deleted with deleteHangOrderTemp; onHttpRespond removes the head
        // of extData's list, deletes the next with deleteHangOrder, and calls tryCheckout when
        // none remain.
        if (ListUtils.isNotEmpty(extData.hangOrderUids)) {
            showLoading("删除挂单中...")
            HangOrderApi.deleteHangOrderTemp(extData.hangOrderUids!![0], tag + "delHangOrderTemp")
            addTag(tag + "delHangOrderTemp")
            return false
        }
        //discount rate
        var discount: BigDecimal = CheckoutState.discount + BigDecimal.ZERO
        // Without a manual discount, the first entire discount rate found in the discount result
        // is checked instead.
        if (discount.compareTo(NumberUtils.NO_DISCOUNT) == 0) {
            //Traverse the discount result -> BasketItemDiscounts -> DiscountComposites and take the first entire discount rate
            val basketItemDiscounts: List<BasketItemDiscount>? = CheckoutState.sellingData!!.discountResult?.getBasketItemDiscounts()
            if (!basketItemDiscounts.isNullOrEmpty()) {
                loop@ for (itemDiscount in basketItemDiscounts) {
                    val discountComposites: List<DiscountComposite>? = itemDiscount.getDiscountComposites()
                    if (!discountComposites.isNullOrEmpty()) {
                        for (composite in itemDiscount.getDiscountComposites()) {
                            if (composite != null) {
                                if (composite.getDiscount().compareTo(NumberUtils.NO_DISCOUNT) != 0) {
                                    if (composite.getDiscountType() === DiscountType.ENTIRE_DISCOUNT) {
                                        discount = composite.getDiscount()
                                        break@loop
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //Low discount authorization
        if ((discount.compareTo(NumberUtils.NO_DISCOUNT) < 0) && CheckoutState.lowestDiscount != null && (BigDecimal(CheckoutState.lowestDiscount!!).compareTo(discount) > 0)) {
            // With a lowest discount of 80 and a discount of 70, 80 > 70 shows the warning and
            // asks for authorization. The authorizing cashier's lowestDiscount replaces the limit
            // and the whole chain restarts; cancelling leaves checkout paused.
            showShortMessage(getString(R.string.lowest_discount_warning, CheckoutState.lowestDiscount.toString(), NumberUtils.format(discount.stripTrailingZeros())))
            val authDialog: AuthDialog = AuthDialog.newInstance(222222L)
            authDialog.setAmount(discount)
            authDialog.setListener(object : AuthDialog.AuthCallback {
                override fun onAuthorized(cashier: SdkCashier) {
                    CheckoutState.lowestDiscount = cashier.lowestDiscount
                    tryCheckout()
                }


                override fun onCancel() {}
            })
            authDialog.show(this@CheckoutNewActivity)
            return false
        }
        //Low price authorization
        if (CheckoutState.sellingData!!.entirePrice != null && CheckoutState.lowestPrice != null && (CheckoutState.lowestPrice!!.compareTo(BigDecimal.ZERO) > 0)) {
            // For example, originalAmount 100 and entirePrice 30 give priceCut 70.
            // A lowest price of 60 is below that, so authorization is needed.
            val priceCut: BigDecimal = CheckoutState.originalAmount.subtract(CheckoutState.sellingData!!.entirePrice)
            // On authorization the authorizing cashier's lowestPrice replaces the limit and the
            // whole chain restarts.
            if (CheckoutState.lowestPrice!!.compareTo(priceCut) < 0) {
                showShortMessage(getString(R.string.lowest_price_warning, CheckoutState.lowestPrice.toString(), NumberUtils.format(priceCut.stripTrailingZeros())))
                val authDialog: AuthDialog = AuthDialog.newInstance(222223L)
                authDialog.setAmount(priceCut)
                authDialog.setListener(object : AuthDialog.AuthCallback {
                    override fun onAuthorized(cashier: SdkCashier) {
                        CheckoutState.lowestPrice = cashier.lowestPrice
                        tryCheckout()
                    }

                    override fun onCancel() {}
                })
                authDialog.show(this@CheckoutNewActivity)
                return false
            }
        }

        //Pay method code 2 needs a logged-in member
        val hasBalancePay: Boolean = CheckoutState.payMethodAmounts.keys.any { it.code == 2 }
        // Without a member the customer search opens and checkout pauses.
        if (hasBalancePay) {
            if (CheckoutState.sellingData!!.customer == null) {
                ActivityNavigator.startCustomerSearch(this)
                return false
            }
        }

        //Discount must not be negative
        if (CheckoutState.discount.compareTo(BigDecimal.ZERO) < 0) {
            showShortMessage(AndroidUtil.getString(R.string.order_can_not_less_than) + NumberUtils.format(CheckoutState.lowestPrice))
            return false
        }

        //Total payment amount
        var payAmountTotal: BigDecimal = BigDecimal.ZERO
        // Total of the entered amounts. A positive difference to the amount due stops checkout:
        // 100 due and 90 paid leave 10. Overpayment passes.
        for (entry in CheckoutState.payMethodAmounts) {
            payAmountTotal = payAmountTotal.add(entry.value)
        }

        val ticketMoney = CheckoutState.discountAmount


        val differencePayAmount: BigDecimal = ticketMoney.subtract(payAmountTotal)

        if (differencePayAmount.signum() == 1) {
            showShortMessage(R.string.ticket_money_less)
            return false
        }

        // A required guider or required tags open their selection with index 0.
        if (AppConfig.guiderRequired && ListUtils.isEmpty(guiders)) {
            selectGuider(0)
            return false
        }

        if (!CheckoutState.ignoreDiscount) {
            selectLabel(0)
            return false
        }

        // isPay marks orders that touch the member: a code 2 entry, whose amount becomes
        // payAmount, or a product with a pass product discount.
        var isPay = false
        var isBalancePayOrder = false
        var payAmount: BigDecimal = BigDecimal.ZERO
        val payWayAmounts = CheckoutState.payMethodAmounts
        val balancePayments = payWayAmounts
                .filterKeys { it.code != null && it.code == 2 }

        if (balancePayments.isNotEmpty()) {
            isBalancePayOrder = true
            isPay = true
            payAmount = balancePayments.values.elementAt(0)
        }
        //Does a product have a customer pass discount?
        if (!isPay) {
            val hasPassProductDiscount = CheckoutState.sellingData!!.productList.any {
                it.discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
            }
            if (hasPassProductDiscount) {
                isPay = true
            }
        }

        //Refresh the member data first
        if (!CheckoutState.discountSet && isPay) {

            // The member is fetched again first; the reply replaces the customer and calls
            // tryCheckout, and true is returned while it is pending.
            if (customerData.isNeedRefresh) {
                showLoadingRes(R.string.customer_refrush)
                val searchTag = tag + "searchCustomers"
                CustomerHelper.requestCustomerFullInfo("" + CheckoutState.sellingData!!.customer.uid, searchTag)
                addTag(searchTag)
                DeviceUtil.resetClickTime()
                return true
            }


        }


        // A code 2 amount above zero is checked against the balance with a password unless the
        // shopping card was marked used. Cancelling the balance dialog continues only when credit
        // is required; a failed check stops here.
        if (isBalancePayOrder && payAmount.compareTo(BigDecimal.ZERO) > 0) {
            if (!customerData.isShoppingCardUsed()) {
                val listener = object : BaseDialogFragment.DialogListener {

                    override fun onCancelled() {
                        if (customerData.isCreditRequired()) {
                            customerData.setShoppingCardUsed(true)
                            tryCheckout()
                        }
                    }

                    override fun onResult(paramIntent: Intent?) {
                        openCustomerList()
                    }

                    override fun onOpened() {}

                }
                if (!customerData.checkBalance(this, payAmount, listener, true)) {
                    return false
                }


            }
        }

        // Wholesale members need credit 1. With an entry of code -600, arrears plus that amount
        // must not exceed the credit limit: limit 500, arrears 420 and 100 on code -600 make 520,
        // which is refused.
        if (IndustryChecks.isWholesale()) {
            //Hanging list
            if (CheckoutState.sellingData!!.customer != null) {
                if (CheckoutState.sellingData!!.customer.credit != 1) {
                    showShortMessage(getString(R.string.hang_not_allowed))
                    return false
                } else {
                    val hangPayments: Map<SdkCustomerPayMethod, BigDecimal> = CheckoutState.payMethodAmounts.filterKeys { it.code != null && it.code == -600 }
                    if (hangPayments.isNotEmpty()) {
                        var arrears: BigDecimal = BigDecimal.ZERO
                        if (CheckoutState.sellingData!!.customer.amountInArrear != null) {
                            arrears = arrears.add(CheckoutState.sellingData!!.customer.amountInArrear)
                        }
                        arrears = arrears.add(hangPayments.values.elementAt(0))

                        if (CheckoutState.sellingData!!.customer.creditLimit.compareTo(arrears) < 0) {
                            showShortMessage(getString(R.string.hanging_credit_notice, NumberUtils.format(CheckoutState.sellingData!!.customer.creditLimit), NumberUtils.format(CheckoutState.sellingData!!.customer.amountInArrear)))
                            return false
                        }
                    }
                }
            }
        }

        // Member orders that need a password open the password screen and return true. The second
        // check covers non-balance orders when customerPasswordEnabled is on and the member has a
        // password.
        if (customerData.isPasswordRequired() && isPay) {
            if (!DeviceUtil.isFastClick()) {
                ActivityNavigator.startCustomerPassword(this, CheckoutState.sellingData!!.customer)
            }
            return true
        }
        if (AppConfig.customerPasswordEnabled) {
            if (customerData.isPasswordRequired() && !isBalancePayOrder
                    && CheckoutState.sellingData!!.customer != null && CheckoutState.sellingData!!.customer.password != null) {

                if (!DeviceUtil.isFastClick()) {
                    ActivityNavigator.startCustomerPassword(this, CheckoutState.sellingData!!.customer)
                }
                return true

            }
        }


        //Is there change
        if (CheckoutState.changeEnabled) {
            //Third-party pay methods
            // Only the first matching entry is paid here. A code 3 entry counts unless the company
            // is "sunmi", and any code in thirdPartyPayCodes also counts.
            val thirdPartyPays: Map<SdkCustomerPayMethod, BigDecimal> = CheckoutState.payMethodAmounts.filterKeys {
                (it.code != null && it.code == 3 && AppSettings.appName != "sunmi") || RamState.thirdPartyPayCodes.contains(it.code)
            }
            // The third-party step runs only while changeEnabled is true; the 16841 result turns
            // it off. With HAS_THIRD_PARTY_PAY the first matching entry is sent through PayStarter
            // and checkout pauses even when checkReady fails; without it the chain goes on to the
            // online step.
            if (thirdPartyPays.isNotEmpty()) {
                if (AppBuildConfig.HAS_THIRD_PARTY_PAY) {
                    if (checkReady()) {
                        var thirdPartyAmount: BigDecimal = thirdPartyPays.values.elementAt(0)
                        var orderInfo: String? = null
                        if (AppSettings.appName == "landiERP") {
                            // One app name needs an order JSON built from the method.
                            orderInfo = payData.buildThirdPayOrderJson(thirdPartyPays.keys.elementAt(0))
                            Logger.log("dev", "orderInfo = $orderInfo")
                        }
                        PayStarter.startPay(this,
                                CheckoutState.preTicket!!.externalOrderId, thirdPartyAmount, thirdPartyPays.keys.elementAt(0),
                                remarks, orderInfo, 16842)
                    }
                    return false
                }
            }
        }


        //Online pay method
        CheckoutState.customerPayMethod = null
        // The first online entry becomes customerPayMethod and its amount onlinePayAmount; both
        // are cleared first, so a removed online entry leaves nothing behind.
        CheckoutState.onlinePayAmount = BigDecimal.ZERO
        val onlinePayments: Map<SdkCustomerPayMethod, BigDecimal> = CheckoutState.payMethodAmounts.filterKeys { it.isOnlinePay() }
        if (onlinePayments.isNotEmpty()) {
            CheckoutState.customerPayMethod = onlinePayments.keys.elementAt(0)
            CheckoutState.onlinePayAmount = onlinePayments.values.elementAt(0)
        }

        LogService.getInstance().writeLog("onlinePayMethod：" + (if (CheckoutState.customerPayMethod == null) "null" else CheckoutState.customerPayMethod!!.code) + ";onlinePaySuccess = " + CheckoutState.allowCoupon + ";onlinePayAmount=" + NumberUtils.format(CheckoutState.onlinePayAmount))
        Logger.log("dev", "onlinePayAmount >>>>> " + CheckoutState.onlinePayAmount)
        val selectedOnlinePayMethod = CheckoutState.customerPayMethod
        // allowCoupon false means the online payment has not succeeded yet. Then the rounded
        // amount must be positive and the network connected; card methods open swiping, face pay
        // starts face pay, a missing order number opens the pay screen, and an existing one sends
        // the request at position 10.
        if (selectedOnlinePayMethod != null && !CheckoutState.allowCoupon) {
            //Online payment amount must be >0
            if (CheckoutState.roundingAmount.compareTo(BigDecimal.ZERO) <= 0) {
                showShortMessage(R.string.online_pay_more_than_zero)
                return false
            }
            if (!NetworkUtil.isConnected()) {
                DialogHelper.newInstance().show(this)
                return false
            }
            if (selectedOnlinePayMethod.needSwipingCard()) {
                ActivityNavigator.startSwipeCard(this)
            } else {
                if (CheckoutState.customerPayMethod != null && CheckoutState.customerPayMethod!!.isWxFacePay()) {
                    startWxFacePay(CheckoutState.customerPayMethod!!)
                } else {
                    if (payData.thirdPayOrderNo.isNullOrEmpty()) {
                        ActivityNavigator.startPayActivity(this, CheckoutState.customerPayMethod,
                                CheckoutState.onlinePayAmount, false)
                    } else {
                        startOnlinePay(10)
                    }

                }

            }
        } else {
            // Coupons are used one at a time before payment while allowDiscount is false:
            // onHttpRespond removes each used coupon, sends the next and, when none remain, sets
            // allowDiscount and calls tryCheckout. When inactive, the first request waits 30 ms.
            if (ListUtils.isNotEmpty(CheckoutState.promotionCoupons)) {
                //Use the coupon first, the payment goes on after the request
                if (!CheckoutState.allowDiscount && ListUtils.isNotEmpty(CheckoutState.promotionCoupons)) {
                    if (!isActive) {
                        // Delay the request while the activity is not active
                        (getCachedView(R.id.pay_data_sls) as StaticListView).postDelayed(object : Runnable {
                            override fun run() {
                                CustomerHelper.useCoupon(CheckoutState.promotionCoupons.get(0), tag + "use-coupon")
                            }
                        }, 30)
                    } else {
                        CustomerHelper.useCoupon(CheckoutState.promotionCoupons.get(0), tag + "use-coupon")

                    }
                    addTag(tag + "use-coupon")
                    return false
                }
            }

            //Payment begins
            CheckoutState.cashPaymentDone = true
            // From here cashPaymentDone is true and inputs are disabled, so later calls only reach
            // the finishing check at the top.
            disableInputs()

            // With invoices enabled and not a refund, the buyer scan dialog opens; confirming
            // takes its value, cancelling or quitting leaves the buyer null, and each outcome
            // saves the order.
            if (InvoiceUploader.isInvoiceEnabled() && RamState.twInvoiceEnabled && !CheckoutState.discountSet) {
                val listener = object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(intent: Intent?) {

                        twInvoiceBuyer = intent!!.getStringExtra("value")
                        saveAllData(payData.ticketPayment)

                    }

                    override fun onCancel2() {
                        twInvoiceBuyer = null
                        saveAllData(payData.ticketPayment)
                    }

                    override fun onQuit() {
                        twInvoiceBuyer = null
                        saveAllData(payData.ticketPayment)
                    }
                }

                val scanHelper = ScanHelper.newInstance()
                scanHelper.show(this)
                scanHelper.setListener(listener)

            } else {
                saveAllData(payData.ticketPayment)
            }
        }
        return false
    }

    /**
     * 加载促销优惠券，并可以提示用户顾客选择的优惠券不能进行使用
     */
    private fun loadPromotionCoupons() {
        // Runs only when coupons are selected. The sale's coupons are filtered, both lists are
        // replaced with the allowed ones, and reasons for dropped coupons are shown after layout,
        // in one dialog at a time.
        if (CheckoutState.promotionCoupons != null && CheckoutState.promotionCoupons.isNotEmpty()) {
            // 过滤出不能用的促销券
            val allowCoupons = customerData.couponHelper.filterCoupons(CheckoutState.sellingData!!.promotionCoupons)
            CheckoutState.promotionCoupons.clear()
            CheckoutState.promotionCoupons.addAll(allowCoupons)
            CheckoutState.sellingData!!.promotionCoupons.clear()
            CheckoutState.sellingData!!.promotionCoupons.addAll(allowCoupons)

            val reason = customerData.couponHelper.buildUnusedCouponReasons()
            if (!TextUtils.isEmpty(reason)) {
                content_ll.post {
                    if (customerData.confirmDialog == null || !customerData.confirmDialog!!.isAdded) {
                        customerData.confirmDialog = ConfirmDialog2.newInstance(reason)
                        customerData.confirmDialog!!.setCancelable(true)
                        customerData.confirmDialog!!.show(this@CheckoutNewActivity)
                    }
                }
            }
        }
    }

    private fun disableInputs() {
        // Locks the panels and buttons while saving; enableInputs reverses it after a failed
        // member payment.
        customer_ll.isEnabled = false
        guider_ll.isEnabled = false
        remark_ll.isEnabled = false
        discount_btn.isEnabled = false
        coupon_btn.isEnabled = false
        print_btn.isEnabled = false
        finish_btn.isEnabled = false
    }

    private fun enableInputs() {
        customer_ll.isEnabled = true
        guider_ll.isEnabled = true
        remark_ll.isEnabled = true
        discount_btn.isEnabled = true
        coupon_btn.isEnabled = true
        print_btn.isEnabled = true
        finish_btn.isEnabled = true
    }

    private fun saveAllData(payment: SdkTicketPayment?) {
        // The amount is spoken only when voice checkout is configured and enabled, isDiscountSet
        // is false, and payResultCode is 0. Jiao and fen are not read out.
        if (AppConfig.isCallVoiceCheckout) {
            if (app.cart.SettingsStore.isVoicePromptEnabled()) {
                if (!CheckoutState.discountSet) {
                    if (statusData.payResultCode == 0) {
                        VoiceManager.getInstance().speak(this, VoiceBuilder.Builder().number(NumberUtils.format(CheckoutState.discountAmount))
                                .jiaoAndFen(false).builder())
                    }
                }
            }
        }
        // 进行下单数据处理
        val size = CheckoutState.sellingData!!.productList.size
        // Products are deep copied on the UI thread before the background work starts; with pass
        // products enabled and a member, each copy gets its pass uid.
        CheckoutState.products = ArrayList(size)
        for (product in CheckoutState.sellingData!!.productList) {
            val productCopy = product.deepCopy()
            if (CheckoutState.preTicket!!.passProductEnabled && CheckoutState.sellingData!!.customer != null) {
                productCopy.promotionPassProductUid = OrderHelper.getPromotionPassUid(productCopy.sdkProduct.uid)
            }
            CheckoutState.products!!.add(productCopy)
        }
        LogService.getInstance().writeLog("CheckOutNewActivity saveAllDataThread copyResultProducts size =" + CheckoutState.products!!.size)
        // The rest runs on a new thread; finishWithResult and the dialog code switch back to the
        // UI thread.
        Thread(Runnable {
            // The label holds due minus paid, so its negation is the change. With 100 due and 120
            // on code 1, the label shows -20, totalPayAmount is 20 and the code 1 payment is saved
            // as 120 - 20 = 100.
            val text = findViewById<TextView>(R.id.real_take_tv).text.toString()
            val realTake = NumberUtils.str2Decimal(text)
            val totalPayAmount = realTake.negate()
            // A prepayment goes first. Without a given payment each map entry becomes a ticket
            // payment; a given payment is used in place of the map entries.
            val payMethodList = ArrayList<SdkTicketPayment>(2)
            if (CheckoutState.sellingData!!.ticketPayment != null) {
                payMethodList.add(CheckoutState.sellingData!!.ticketPayment)
            }
            if (payment == null) {
                for (entry in CheckoutState.payMethodAmounts.entries) {
                    val method = entry.key
                    val sdkTicketPayment = SdkTicketPayment()
                    sdkTicketPayment.payMethod = method.apiName
                    sdkTicketPayment.name = method.name
                    // On one device model, with a third-party name stored, the third-party code
                    // and name replace the method's.
                    if (Build.MODEL?.equals("WPOS-MINI") == true && thirdPayName != null) {
                        sdkTicketPayment.payMethodCode = thirdPayCode
                        sdkTicketPayment.payMethod = thirdPayName
                    } else {
                        sdkTicketPayment.payMethodCode = method.code
                    }
                    var amount = entry.value
                    method?.also { payMethod ->
                        // 支付方式编码为 1 时扣除找零
                        if (payMethod.code != null && payMethod.code.toInt() == 1) {
                            amount = amount.subtract(totalPayAmount)
                        }
                    }
                    sdkTicketPayment.amount = amount

                    // 需扣减微信券时带上券额度
                    if (sdkTicketPayment.isNeedDeductWxCouponFee) {
                        // Entries that need the coupon fee deducted carry the coupon fee stored
                        // from the online pay reply.
                        sdkTicketPayment.couponFee = extData.couponFee
                    }
                    payMethodList.add(sdkTicketPayment)
                }
            } else {
                payMethodList.add(payment)
            }
            // With no payment at all, the first configured method is recorded with amount 0.
            if (payMethodList.size == 0) {
                LogService.getInstance().writeLog("没有支付的情况下默认支付方式列表的第一种支付")
                val unCheckPayMethod = RamState.payMethods.get(0)
                val sdkTicketPayment = SdkTicketPayment()
                sdkTicketPayment.payMethod = unCheckPayMethod.apiName
                sdkTicketPayment.name = unCheckPayMethod.name
                sdkTicketPayment.payMethodCode = unCheckPayMethod.code
                sdkTicketPayment.setAmount(BigDecimal.ZERO)
                payMethodList.add(sdkTicketPayment)
            }
            // TicketUtil gets the ticket uid, the original, discountable and due amounts, the
            // change and the payments; the setters below fill in the rest.
            val preTicket = CheckoutState.preTicket!!
            val uid = preTicket.externalOrderId
            val originalAmount = CheckoutState.originalAmount
            val canDiscountAmount = CheckoutState.canDiscountAmount
            val discountAmount = CheckoutState.discountAmount
            CheckoutState.paymentData = TicketUtil(uid, originalAmount, canDiscountAmount, discountAmount,
                    totalPayAmount, payMethodList)
            CheckoutState.paymentData!!.setExtraInfo(extData.extraInfo)
            CheckoutState.paymentData!!.setRefund(CheckoutState.discountSet)
            CheckoutState.paymentData!!.setReversed(false)
            CheckoutState.paymentData!!.setPrepaidCardCosts(CheckoutState.prepaidCardCosts)
            CheckoutState.paymentData!!.setProducts(CheckoutState.products)
            CheckoutState.paymentData!!.setThirdPartyPayments(CheckoutState.thirdPartyPayments)
            CheckoutState.paymentData!!.setPassProductEnabled(AppConfig.ticketPreviewEnabled)
            CheckoutState.paymentData!!.setWebOrderNo(extData.webOrderNo)
            CheckoutState.paymentData!!.setReservationTime(extData.reservationTime)
            // A single payment whose code is an online method code records its amount as change
            // pay.
            if (ListUtils.isNotEmpty(payMethodList) && payMethodList.size == 1) {
                val payMethodCode = payMethodList[0].payMethodCode!!
                if (RamState.onlinePayMethodCodes.contains(payMethodCode)) {
                    CheckoutState.paymentData!!.setChangePay(payMethodList[0].amount)
                }
            }
            // The member is cloned, and a failed clone skips the customer info. The point
            // increment money is the sale's taxAmount and the money from points its serviceAmount.
            if (CheckoutState.sellingData!!.customer != null) {
                var clone: SdkCustomer? = null
                try {
                    clone = CheckoutState.sellingData!!.customer.clone() as SdkCustomer
                } catch (ignored: CloneNotSupportedException) {
                    ignored.printStackTrace()
                }
                if (clone != null) {
                    val customerPointIncrementMoney = CheckoutState.sellingData!!.taxAmount.add(BigDecimal.ZERO)
                    val appliedMoneyFromPoint = CheckoutState.sellingData!!.serviceAmount.add(BigDecimal.ZERO)
                    CheckoutState.paymentData!!.setCustomerInfo(clone, BigDecimal.ZERO, customerPointIncrementMoney, BigDecimal.ZERO, appliedMoneyFromPoint)
                }
            }
            CheckoutState.paymentData!!.setSaveTables(extData.tables)
            CheckoutState.paymentData!!.setGuiders(guiders)
            CheckoutState.paymentData!!.setSdkTicketDeliveryType(extData.deliveryType)

            val markNo = extData.markNo
            val orderSource = extData.orderSource
            // An empty mark number is saved as 0.
            var markNOStr = OrderHelper.buildMarkNo(markNo, extData.webOrderNo, !extData.tables.isNullOrEmpty())
            Logger.log("dev", "markNOStr == $markNOStr")
            if (markNOStr == "") {
                markNOStr = "0"
            }
            CheckoutState.paymentData!!.setMarkNO(markNOStr)
            CheckoutState.paymentData!!.setSkipPrint(!AppConfig.ticketPreviewEnabled)
            CheckoutState.paymentData!!.setHangReceipt(CheckoutState.preTicket!!.sellingLocked)
            CheckoutState.paymentData!!.setStateFlag(CheckoutState.preTicket!!.stateFlag)
            CheckoutState.paymentData!!.setModeFlag(CheckoutState.preTicket!!.modeFlag)
            // Tag names join the remarks before the note is built.
            appendTagRemarks()
            // The note is the source remark and remark separated by two spaces, followed by an
            // outer customer's mobile in brackets; S, R and mobile M give "S  R[M]".
            var note: String? = null
            if (!TextUtils.isEmpty(extData.sourceRemark)) {
                note = extData.sourceRemark + if (remarks != null) "  " + remarks else ""
            } else if (remarks != null) {
                note = remarks
            }
            val outerCustomer = customerData.outerCustomer
            if (outerCustomer != null) {
                note = if (note != null) {
                    note + "[" + outerCustomer.mobile + "]"
                } else {
                    "[" + outerCustomer.mobile + "]"
                }
            }
            CheckoutState.paymentData!!.setRemark(note)
            CheckoutState.paymentData!!.setSellTicketUid(CheckoutState.preTicket!!.batchId)
            if (CheckoutState.sellingData!!.discountResult != null) {
                CheckoutState.paymentData!!.setTaxFee(CheckoutState.sellingData!!.discountResult.taxFee)
                CheckoutState.paymentData!!.setServiceFee(CheckoutState.sellingData!!.discountResult.serviceFee)
                CheckoutState.paymentData!!.setRounding(CheckoutState.sellingData!!.discountResult.rounding)
            }
            CheckoutState.paymentData!!.setUserTicketTagUids(ArrayList(extData.ticketTags.map { it.uid }))
            CheckoutState.paymentData!!.setSentState(statusData.payResultCode)
            CheckoutState.paymentData!!.setPayable(statusData.isPayable)
            CheckoutState.paymentData!!.setPrePay(statusData.prePay)
            CheckoutState.paymentData!!.setStockFlowType(extData.stockFlowType)
            CheckoutState.paymentData!!.setWarehouseUserName(extData.warehouseUserName)
            CheckoutState.paymentData!!.setWarehouseUserId(extData.warehouseUserId)
            CheckoutState.paymentData!!.setOrderSource(extData.orderSource)
            CheckoutState.paymentData!!.setShippingFee(extData.shippingFee)
            CheckoutState.paymentData!!.setLocalOrderNo(payData.localOrderNo)
            CheckoutState.paymentData!!.setExternalOrderNo(payData.externalOrderNo)
            val shoppingCardCost = customerData.selectedShoppingCard
            if (shoppingCardCost != null) {
                val shoppingCardCosts = ArrayList<ShoppingCardCost>(1)
                shoppingCardCosts.add(shoppingCardCost)
                CheckoutState.paymentData!!.setShoppingCardCosts(shoppingCardCosts)
            }
            // Invoice data is attached only once an invoice number was loaded; the sequence also
            // goes back into InvoiceConfig.
            if (twInvoiceNo != null) {
                val twInvoiceTicketExtEntity = TicketExt()
                twInvoiceTicketExtEntity.twInvoiceNo = twInvoiceNo
                twInvoiceTicketExtEntity.setTwInvoiceSequenceNumber(twInvoiceSequenceNumber.toString())
                twInvoiceTicketExtEntity.setTwInvoicePeriod(twInvoicePeriod)
                twInvoiceTicketExtEntity.setTwInvoiceDatetime(twInvoiceDatetime)
                twInvoiceTicketExtEntity.twInvoiceRandomNumber = twInvoiceRandomNumber
                twInvoiceTicketExtEntity.twInvoiceEncryptData = twInvoiceEncryptData
                twInvoiceTicketExtEntity.twInvoiceBuyer = twInvoiceBuyer
                twInvoiceTicketExtEntity.setIsTwInvoiceUploadSuccess(if (invoiceIssued) 1 else 0)
                InvoiceConfig.setInvoiceSequenceNumber(twInvoiceSequenceNumber.toString())
                CheckoutState.paymentData!!.setTicketExt(twInvoiceTicketExtEntity)
            }
            // A point exchange order records its rule's user id and uid with quantity 1.
            if (extData.isFromPointExchange) {
                CheckoutState.paymentData!!.setPointExchangeRuleUserId(extData.usedExchangeRule?.userId!!)
                CheckoutState.paymentData!!.setPointExchangeRuleUid(extData.usedExchangeRule?.uid!!)
                CheckoutState.paymentData!!.setPointExchangeQuantity(1)
            }
            // With pass products the reward points come from the sale, otherwise from the discount
            // result, or null without one.
            if (CheckoutState.preTicket!!.passProductEnabled) {
                CheckoutState.paymentData!!.setCustomerRewardPoint(CheckoutState.sellingData!!.customerRewardPoint)
            } else {
                val customerRewardPoint = if (CheckoutState.sellingData!!.discountResult != null) {
                    CheckoutState.sellingData!!.discountResult.customerRewardPoint
                } else {
                    null
                }
                CheckoutState.paymentData!!.setCustomerRewardPoint(customerRewardPoint)
                LogService.getInstance().writeLog("sellingData!!.discountResult != null >> ${CheckoutState.sellingData!!.discountResult != null}")
                LogService.getInstance().writeLog("customerRewardPoint==${customerRewardPoint}")
            }
            // saveLocalOrder() must run after every setter above and before isPendingSync(), which
            // is checked on the saved data.
            CheckoutState.paymentData!!.saveLocalOrder()
            // prePay is reset once the order is saved.
            statusData.prePay = 0
            // An order pending member sync shows a waiting dialog and commits the member tickets;
            // success or failure posts a LoadingEvent tagged waitPay with status 1 or 2, and
            // onLoadingEvent handles that tag. Other orders finish at once.
            if (CheckoutState.paymentData!!.isPendingSync()) {
                LogService.getInstance().writeLog("会员支付中")
                this@CheckoutNewActivity.runOnUiThread {
                    val dialogHolder = this@CheckoutNewActivity.activityCallback
                    dialogHolder?.loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(if (CheckoutState.discountSet) R.string.refunding else R.string.paying))
                    dialogHolder?.loadingDialog!!.show(this@CheckoutNewActivity)
                }
                CheckoutState.paymentData!!.commitCustomerTickets(object : SaleResultCallback {
                    override fun success() {
                        this@CheckoutNewActivity.runOnUiThread {
                            if (activityCallback?.loadingDialog != null) {
                                val loadingEvent = LoadingEvent()
                                loadingEvent.tag = tag + "waitPay"
                                loadingEvent.status = 1
                                loadingEvent.msg = AndroidUtil.getString(R.string.pay_success)
                                BusProvider.getInstance().post(loadingEvent)
                            }
                        }
                    }

                    override fun error() {
                        this@CheckoutNewActivity.runOnUiThread {
                            if (activityCallback?.loadingDialog != null) {
                                val loadingEvent = LoadingEvent()
                                loadingEvent.tag = tag + "waitPay"
                                loadingEvent.status = 2
                                loadingEvent.msg = AndroidUtil.getString(if (NetworkUtil.isNetAvailable()) R.string.pay_fail else R.string.net_error_warning)
                                BusProvider.getInstance().post(loadingEvent)
                            }
                        }
                    }
                })
            } else {
                finishWithResult()
            }
        }).start()
    }

    private var netErrorDialog: DialogHelper? = null

    /**
     * True while the cashier waits for the network after the net error dialog; onDeviceChange uses
     * it to retry or to give up.
     */
    private var netErrorHandled = false
    // When the cashier chose to wait for the network; onDeviceChange gives up after WX_TIMEOUT_MS.
    private var startTimestamp = 0L

    // Appends the names of the selected ticket tags to the remarks
    private fun appendTagRemarks() {
        // Remark A with tags X and Y becomes A;X、Y; without a remark it becomes X、Y. No tags leave
        // the remark as it is.
        if (extData.ticketTags.isEmpty()) return
        remarks = if (remarks != null) "$remarks;" else ""
        extData.ticketTags.forEachIndexed { i, tag ->
            remarks += tag.name
            if (i != extData.ticketTags.size - 1) remarks += "、"
        }
    }

    private fun finishWithResult() {
        // Called from the saving thread: hang receipts are synced and the calculator snapshot
        // cleared there, and needsFinish is set before the UI work is queued.
        HangOrderManager.syncHangReceipts()
        CheckoutCalculator.clearSnapshot()
        needsFinish = true
        runOnUiThread {
            CheckoutState.promotionCoupons.clear()
            CheckoutState.reset()
            setResult(RESULT_OK)
            finish()
            postTakeOutPayEvent()
        }
    }

    private fun postTakeOutPayEvent() {
        BusProvider.getInstance().post(TakeOutPayEvent())
    }

    private fun resetCoupon() {
        // Drops coupons and points after a failed coupon use, posts SaleEvent type 3 and
        // recalculates.
        Logger.info("resetCoupon")
        couponSyncPending = false
        CheckoutState.promotionCoupons.clear()
        CheckoutState.sellingData!!.promotionCoupons = null
        CheckoutState.sellingData!!.payPoint = BigDecimal.ZERO
        val event = SaleEvent()
        event.type = 3
        BusProvider.getInstance().post(event)
        syncPayment()
    }

    @Subscribe
    fun onRerunPromotion(event: RefreshEvent) {
        Logger.info("CheckoutActivity onRerunPromotion type = ${event.type}")
        // Other events, and events while not resumed or while finishing, only set finished.
        if (!resumed || event.type != 19 || isFinishing) {
            finished = true
            return
        }
        dismissLoading()
        // When the new checkout was turned off, the screen finishes with result 1; the rest of the
        // method still runs.
        if (pendingRefresh) {
            pendingRefresh = false
            setResult(1, intent)
            finish()
        }

        Logger.info("onRerunPromotion sellingData!!.amount = ${CheckoutState.sellingData!!.totalDiscount}")
        // Each recalculation takes the amount due from the sale, reapplies rounding and empties
        // the map, so entered amounts are discarded and the resumed action enters them again.
        CheckoutState.discountAmount = CheckoutState.sellingData!!.totalDiscount
        payData.roundDiscountAmount()
        Logger.info("onRerunPromotion discountAmount = ${CheckoutState.discountAmount}")
        CheckoutState.roundingAmount = CheckoutState.discountAmount + BigDecimal.ZERO
        CheckoutState.payMethodAmounts.clear()

        // For a member with cards: with card cost enabled, a selected card gets the usable amount
        // and no selection gives 0; with it disabled the usable amount is used directly.
        if (CheckoutState.sellingData!!.customer != null && ListUtils.isNotEmpty(CheckoutState.sellingData!!.shoppingCards)) {
            if (AppConfig.shoppingCardCostEnabled) {
                if (customerData.selectedShoppingCard != null) {
                    customerData.equivalentShoppingCardMoney = ShoppingCardHelper.sumUseAmount(CheckoutState.sellingData!!.discountResult?.discountedBasket)
                    customerData.selectedShoppingCard!!.amount = customerData.equivalentShoppingCardMoney
                } else {
                    customerData.equivalentShoppingCardMoney = BigDecimal.ZERO
                }
            } else {
                customerData.equivalentShoppingCardMoney = ShoppingCardHelper.sumUseAmount(CheckoutState.sellingData!!.discountResult?.discountedBasket)
            }
        }
        Logger.info("onRerunPromotion equivalentShoppingCardMoney = ${customerData.equivalentShoppingCardMoney}")
        Logger.info("onRerunPromotion appliedMoneyFromCustomerPoint = ${CheckoutState.sellingData!!.serviceAmount}")

        // Pending actions in priority order, first match only: a remembered pay method; a new
        // member (methods rebuilt, rows redrawn, member discount applied, target set to -1); a
        // reset with optional auto recharge; or just a redraw.
        runOnUiThread {
            when {
                customerSelected -> {
                    customerSelected = false
                    choosePayMethod(selectedPayMethod!!, true)
                }
                customerData.needsRecalc -> {
                    customerData.needsRecalc = false
                    loadPayMethods()
                    refreshPayData()
                    applyMemberDiscount()
                    customerTargetType = -1
                }
                customerData.needsReset -> {
                    customerData.needsReset = false
                    refreshPayData()
                    if (customerData.isAutoRecharge) {
                        customerData.calculateBalanceInfo(this)
                    }
                }
                else -> {
                    refreshPayData()
                }
            }
        }
    }

    private fun showNetErrorDialog() {
        // One dialog at a time. Cancelling or quitting retries the payment at position 10; the
        // third action cancels every tagged request, clears tags and waits for the network, timed
        // from startTimestamp.
        if (netErrorDialog?.isAdded == true) return
        netErrorHandled = false
        netErrorDialog = DialogHelper.newInstance()
        netErrorDialog!!.setListener(object : BaseDialogFragment.ActionListener {
            override fun onCancel2() {
                startOnlinePay(10)
            }

            override fun onOpenSettings(msg: Intent?) {
                tags.forEach {
                    Logger.info("showNetError tag = $it")
                    ManagerApp.getRequestQueue().cancelAll(it)
                }
                tags.clear()
                netErrorHandled = true
                startTimestamp = System.currentTimeMillis()
                // The dialog is dismissed and a checking-network loading shown until
                // onDeviceChange ends the wait.
                netErrorDialog!!.dismiss()
                showLoadingRes(R.string.checking_network)
            }

            override fun onQuit() {
                startOnlinePay(10)
            }
        })
        netErrorDialog!!.show(this)
    }

    @Subscribe
    fun onDeviceChange(event: DeviceEvent) {
        Logger.info("onDeviceChange event = $event")
        // Only device 5 events matter, handled on the UI thread while active. Type 1 retries a
        // payment waiting for the network; another type after WX_TIMEOUT_MS of waiting gives up,
        // e.g. 360000 ms waited exceeds 300000, and the dialog opens again.
        if (event.device != 5) return
        val eventType = event.type
        runOnUiThread {
            if (!isActive) return@runOnUiThread
            if (eventType == 1) {
                if (netErrorHandled) {
                    dismissLoading()
                    netErrorHandled = false
                    startOnlinePay(10)
                }
            } else if (netErrorHandled && System.currentTimeMillis() - startTimestamp > WX_TIMEOUT_MS) {
                dismissLoading()
                showShortMessage(R.string.online_pay_fail)
                if (isActive) {
                    showNetErrorDialog()
                }
            }
        }
    }

    private fun showTradeNoDialog(requestTag: String) {
        // The confirm action completes checkout by hand: the entered trade number goes into the
        // remark through a string resource, replacing any earlier remark, then allowCoupon is set
        // and checkout resumes.
        forceCheckoutDialog = ForceCheckoutDialog().apply {
            setTitle(this@CheckoutNewActivity.getString(R.string.history_order_pay_input_trade_no))
            setInputWarning(this@CheckoutNewActivity.getString(R.string.history_order_pay_input_trade_no_warning))
            setConfirmWarning(this@CheckoutNewActivity.getString(R.string.history_order_pay_force_complete_confirm_warning))
            setListener(object : BaseDialogFragment.ActionListener {
                override fun onCancel2() {
                    // Cancelling or quitting drops the request for this tag and removes it from
                    // tags, so a later retry does not cancel it again.
                    ManagerApp.getRequestQueue().cancelAll(requestTag)
                    tags.remove(requestTag)
                    startOnlinePay(0)
                }

                override fun onOpenSettings(data: Intent?) {
                    if (data == null) return
                    this@CheckoutNewActivity.showShortMessage(R.string.pay_success)
                    this@CheckoutNewActivity.remarks = this@CheckoutNewActivity.getString(R.string.history_order_pay_force_completed_remark, data.getStringExtra("input_result"))
                    CheckoutState.allowCoupon = true
                    tryCheckout()
                }

                override fun onQuit() {
                    ManagerApp.getRequestQueue().cancelAll(requestTag)
                    tags.remove(requestTag)
                    startOnlinePay(0)
                }
            })
        }
        forceCheckoutDialog!!.show(this)
    }

    /**
     * 处理网络回调
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        // tag here is the reply's tag, while this.tag is the activity's prefix. Replies without a
        // registered tag are ignored; loading is dismissed for the rest.
        val tag = data.tag
        Logger.d("PayFragment respondTag = $tag")
        if (!tags.contains(tag)) return
        Logger.d("data.isSuccess() = ${data.isSuccess()}")

        dismissLoading()
        if (data.isSuccess()) {
            when {
                // Each used coupon is removed and the next sent under the same tag; after the
                // last, allowDiscount is set and checkout resumes.
                tag == this.tag + "use-coupon" -> {
                    if (CheckoutState.promotionCoupons.size > 0) {
                        CheckoutState.promotionCoupons.removeAt(0)
                    }
                    if (CheckoutState.promotionCoupons.size > 0) {
                        CustomerHelper.useCoupon(CheckoutState.promotionCoupons[0], tag)
                    } else {
                        couponSyncPending = false
                        CheckoutState.allowDiscount = true
                        tryCheckout()
                    }
                }

                // Order numbers from the reply are stored; only the onlinePay reply also gives the
                // coupon fee. With discountApplied the reply goes to activityCallback; an open
                // trade number dialog is dismissed and checkout completes; otherwise success is
                // shown in the dialog.
                tag == this.tag + "onlinePay" || tag == this.tag + "generalCodeCheckRequest" -> {
                    if (data.result != null) {
                        LogService.getInstance()
                            .log("在线支付返回成功：${JsonHelper.getGson().toJson(data.result)}")
                        if (tag == this.tag + "onlinePay") {
                            val result = data.result as SdkOnlinePayResult?
                            if (result != null) {
                                extData.couponFee = result.couponFee
                                payData.localOrderNo = result.localOrderNo
                                payData.externalOrderNo = result.externalOrderNo
                            }
                        } else if (tag == this.tag + "generalCodeCheckRequest") {
                            val result = data.result as SdkOnlinePayResult?
                            if (result != null) {
                                payData.localOrderNo = result.localOrderNo
                                payData.externalOrderNo = result.externalOrderNo
                            }
                        }
                    } else {
                        LogService.getInstance().log("在线支付返回成功：${data.raw}")
                    }

                    if (discountApplied) {
                        activityCallback?.handleRespond(data, tag, 0)
                    } else if (forceCheckoutDialog != null && forceCheckoutDialog!!.isAdded) {
                        LogService.getInstance()
                            .log("CheckoutNewActivity respondTag.equals(tag + TAG_ONLINE_PAY) && forceCheckoutDialog != null ...")
                        forceCheckoutDialog?.dismissAllowingStateLoss()
                        CheckoutState.allowCoupon = true
                        tryCheckout()
                    } else {
                        activityCallback?.showResultId(tag, cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_success)
                    }
                }

                tag == this.tag + "waitOnlinePayStatus" -> {
                }

                // The refreshed member replaces the sale's customer, the refresh flag is cleared
                // and checkout resumes; an empty result shows a message.
                tag == this.tag + "searchCustomers" -> {
                    dismissLoading()
                    val customer = data.result as? SdkCustomer
                    if (customer == null) {
                        dismissLoading()
                        showShortMessage(cn.valririo.www.android_phone_pos.newWholesale.R.string.search_no_customers)
                    } else {
                        CheckoutState.sellingData!!.customer = customer
                        customerData.isNeedRefresh = false
                        customerData.updateCustomerDiscount(CheckoutState.sellingData!!.customer)
                        tryCheckout()
                    }
                }

                // With discountApplied the dialog handles the reply and the order numbers are
                // cleared; otherwise the reply tells whether the order was already paid or is
                // cancelled.
                tag == this.tag + "onlinePayCancel" -> {
                    tags.remove(tag)
                    if (discountApplied) {
                        activityCallback?.handleRespond(data, tag, 1)
                        payData.localOrderNo = null
                        payData.externalOrderNo = null
                        payData.thirdPayOrderNo = null
                    } else {
                        var cancelResult: SdkOnlinePayCancelResult? = data.result as? SdkOnlinePayCancelResult
                        Logger.d("cancelResult = $cancelResult")
                        if (cancelResult != null) {
                            LogService.getInstance()
                                .log("取消支付的结果：${JsonHelper.getGson().toJson(cancelResult)}")
                            if (cancelResult.isPayed) {
                                activityCallback?.showResultText(tag, AndroidUtil.getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_success_already))
                            } else {
                                activityCallback?.showResultId(tag, cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_cancel_already)
                            }
                        } else {
                            LogService.getInstance().log("取消支付的结果：${getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_cancel_already)}")
                            activityCallback?.showResultId(tag, cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_cancel_already)
                        }
                    }
                }

                // The deleted head is removed and the next deleted under the same tag, so this
                // branch handles the whole chain; an empty list resumes checkout.
                tag == this.tag + "delHangOrderTemp" -> {
                    if (extData.getHangOrderIds()!!.size > 0) {
                        extData.getHangOrderIds()?.removeAt(0)
                    }

                    if (extData.getHangOrderIds()!!.size > 0) {
                        showLoadingWithLog("删除挂单中...")
                        HangOrderApi.deleteHangOrder(extData.getHangOrderIds()!![0].toLong(), tag)
                        addTag(tag)
                    } else {
                        tryCheckout()
                    }
                }
            }
        } else {
            // Failure resets prePay. A volleyError is a transport failure; without one the server
            // answered with an error.
            statusData.prePay = 0
            val volleyError = data.volleyError
            Logger.d("volleyError = $volleyError")

            if (volleyError != null) {
                if (tag == this.tag + "onlinePay" || tag == this.tag + "generalCodeCheckRequest") {
                    LogService.getInstance().log("在线支付返回失败：ticketUid: ${RamState.sessionData.externalOrderId}, VolleyError")
                }
                // A timeout while waiting for a QR payment polls again; any other error posts
                // ClientDisplayEvent 6 to BusProvider and EventPoster.
                if (tag == this.tag + "waitOnlinePayStatus") {
                    activityCallback?.loadingDialog?.dismissAllowingStateLoss()
                    if (volleyError::class.java == TimeoutError::class.java) {
                        val statusTag = this.tag + "waitOnlinePayStatus"
                        OnlinePayRequests.waitQrCodePaying(payData.localOrderNo, statusTag)
                        addTag(statusTag)
                    } else {
                        ClientDisplayEvent(6).let {
                            BusProvider.getInstance().post(it)
                            EventPoster.post(it)
                        }
                    }
                } else {
                    Logger.d("loadingDialog dismiss")
                    dismissLoading()
                    activityCallback?.loadingDialog?.dismissAllowingStateLoss()
                    // A coupon failure after a successful online payment drops the coupons and
                    // continues; before one, the coupons are reset and the error dialogs below
                    // follow.
                    if (tag == this.tag + "use-coupon") {
                        if (CheckoutState.allowCoupon) {
                            CheckoutState.promotionCoupons.clear()
                            CheckoutState.sellingData!!.promotionCoupons = null
                            tryCheckout()
                            return
                        } else {
                            resetCoupon()
                        }
                    }
                    // Online pay failures offer the net error dialog, other failures a retry
                    // dialog, and an inactive screen only gets a message.
                    if (isActive) {
                        if (tag == this.tag + "onlinePay" || tag == this.tag + "generalCodeCheckRequest") {
                            showNetErrorDialog()
                        } else {
                            DialogHelper.getInstance().showRetryDialog(this)
                        }
                    } else {
                        showShortMessage(cn.valririo.www.android_phone_pos.newWholesale.R.string.net_error_warning)
                    }
                    notifyWxFacePayResult(false)
                }
            } else {
                // For online pay or cancel errors the ticket uid is reassigned and the message
                // shown in the pay dialog; other errors show a message and then undo coupons, post
                // the display event or dismiss loading by tag.
                tags.remove(tag)
                if (tag == this.tag + "onlinePay" || tag == this.tag + "onlinePayCancel" || tag == this.tag + "generalCodeCheckRequest") {
                    if (tag == this.tag + "onlinePay" || tag == this.tag + "generalCodeCheckRequest") {
                        LogService.getInstance().log("在线支付返回失败：ticketUid: ${RamState.sessionData.externalOrderId}, ${data.allErrorMessage}")
                    }
                    if (tag == this.tag + "onlinePayCancel") {
                        LogService.getInstance().log("在线支付取消失败：ticketUid: ${RamState.sessionData.externalOrderId}, ${data.allErrorMessage}")
                    }
                    CheckoutState.assignPreTicketUid(extData.webOrderNo)
                    activityCallback?.showErrorText(tag, data.allErrorMessage)
                } else {
                    showShortMessage(data.allErrorMessage)
                    if (tag == this.tag + "use-coupon") {
                        if (CheckoutState.allowCoupon) {
                            CheckoutState.promotionCoupons.clear()
                            CheckoutState.sellingData!!.promotionCoupons = null
                            tryCheckout()
                        } else {
                            resetCoupon()
                        }
                    } else if (tag == this.tag + "waitOnlinePayStatus") {
                        ClientDisplayEvent(6).let {
                            BusProvider.getInstance().post(it)
                            EventPoster.post(it)
                        }
                    } else if (tag == this.tag + "searchCustomers") {
                        dismissLoading()
                    }
                }
            }
        }
    }

    private fun checkCustomerSet(): Boolean {
        // Returns true, after showing a warning, only when the session needs a customer reset and
        // no customer is set; confirming clicks the customer panel.
        var require = RamState.sessionData.needCustomerReset
        if (require) {
            require = RamState.sessionData.saleData.customer == null

            if (require) {
                val dialog = WarningDialogFragment.newInstance(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc)
                dialog.setConfirmText(getString(R.string.set_now))
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(intent: Intent?) {
                        (getCachedView(R.id.customer_ll) as LinearLayout).performClick()
                    }

                    override fun onCancel2() {

                    }

                    override fun onQuit() {

                    }
                })
                dialog.show(this@CheckoutNewActivity)
            }
        }

        return require
    }

    private fun applyShoppingCardPay() {
        // pay method code 19 is used for the shopping card
        selectedPayMethod = payMethods.firstOrNull { it.code == 19 }
        // selectedShoppingCard must be set before this call. customerSelected makes
        // onRerunPromotion call choosePayMethod with the card method after the recalculation.
        CheckoutState.sellingData!!.shoppingCard = ShoppingCardHelper.toShoppingCard(customerData.selectedShoppingCard!!)

        customerSelected = true
        syncPayment()
    }

    /**
     * Does nothing for a null or empty localOrderNo. discountApplied picks querying over waiting
     * for the QR payment.
     */
    private fun queryPayStatus(localOrderNo: String?, requestTag: String?) {
        if (StringUtil.isNotEmpty(localOrderNo)) {
            if (discountApplied) {
                OnlinePayRequests.queryPayment(localOrderNo, requestTag)
            } else {
                OnlinePayRequests.waitQrCodePaying(localOrderNo, requestTag)
            }
        }
    }

    /**
     * With discountApplied the payment is cancelled by local order number, or by ticket id and
     * method code when there is none; otherwise by the pre-ticket id.
     */
    private fun cancelOnlinePay() {
        if (discountApplied) {
            if (payData.localOrderNo != null) {
                OnlinePayRequests.cancelPaymentByLocalOrder(payData.localOrderNo, null, null, tag)
            } else {
                OnlinePayRequests.cancelPaymentByLocalOrder(null, RamState.sessionData.externalOrderId, CheckoutState.customerPayMethod!!.code, tag)
            }
        } else {
            OnlinePayRequests.cancelOnlinePayment("" + CheckoutState.preTicket!!.externalOrderId, null, tag)
        }
    }

    /**
     * Returns true when no booked number can be used and false after loading one into the tw
     * fields. Period and datetime are refreshed on each call, and the booked numbers are read from
     * the JSON saved by requestInvoiceNumbers.
     */
    private fun loadInvoiceNumber(): Boolean {
        twInvoicePeriod = InvoiceUploader.getInvoicePeriod()
        twInvoiceDatetime = DateUtil.getNowDatetime()

        var bookedNumbersJson = InvoiceConfig.getBookInvoiceNumbers()
        CheckoutState.sellingData!!.invoiceNumberResult = JsonHelper.getGson().fromJson(bookedNumbersJson, TaiwanReplyResult.BookeInvNumberResult::class.java)

        // The booking is unusable when missing, without details, from another period or with no
        // numbers; the stored index is then reset to 0.
        if (CheckoutState.sellingData!!.invoiceNumberResult == null
                || CheckoutState.sellingData!!.invoiceNumberResult.BookingDetails == null
                || CheckoutState.sellingData!!.invoiceNumberResult.period != twInvoicePeriod
                || CheckoutState.sellingData!!.invoiceNumberResult.BookingDetails.eInvNumber.isNullOrEmpty()) {
            InvoiceConfig.setInvoiceSequenceNumber("0")

            return true // 没有电子发票号码
        }

        var twInvoiceSequenceNumberStr = InvoiceConfig.getInvoiceSequenceNumber()
        // The stored index must lie inside the booked list: with 50 numbers, index 50 is exhausted
        // and resets to 0, while index 3 uses the fourth entry.
        if (twInvoiceSequenceNumberStr.toInt() >= CheckoutState.sellingData!!.invoiceNumberResult.BookingDetails.eInvNumber.size) {
            InvoiceConfig.setInvoiceSequenceNumber("0")

            return true // 已经没有电子发票号码
        }

        var bookingDetail = CheckoutState.sellingData!!.invoiceNumberResult.BookingDetails.eInvNumber[twInvoiceSequenceNumberStr.toInt()]
        twInvoiceNo = bookingDetail.invoicenumber
        twInvoiceSequenceNumber = bookingDetail.sequence.toInt()
        twInvoiceRandomNumber = bookingDetail.randomnumber
        twInvoiceEncryptData = bookingDetail.encryptdata

        return false // 使用已有电子发票号码
    }

    /**
     * Uploads the invoice using the tw fields as they are when the background task runs. Callbacks
     * switch back to the UI thread before touching views or state. Success and a declined retry
     * both end in saveAllData, differing only in invoiceIssued.
     */
    private fun uploadInvoice(payment: SdkTicketPayment) {
        showLoadingWithLog("\u4e0a\u50b3\u767c\u7968..")
        HttpExecutor.getInstance().execute(Runnable {
            // The upload reads the tw fields and the sale's products when the task runs, not when
            // it is queued.
            InvoiceUploader.uploadB2CInvoice(twInvoiceBuyer, twInvoicePeriod, twInvoiceNo, twInvoiceDatetime, twInvoiceRandomNumber, CheckoutState.sellingData!!.productList, object : InvoiceHttpClient.Callback {
                override fun onSuccess(retMsg: Any) {
                    runOnUiThread {
                        dismissLoading()
                        showShortMessage("\u767c\u7968\u4e0a\u50b3\u6210\u529f")

                        invoiceIssued = true
                        saveAllData(payment)
                    }
                }

                override fun onError(e: Exception) {
                    runOnUiThread {
                        dismissLoading()
                        // An empty exception message falls back to a fixed text.
                        if (TextUtils.isEmpty(e.message)) {
                            showShortMessage("\u672a\u77e5\u5f02\u5e38")
                        } else {
                            showShortMessage(e.message)
                        }

                        // The dialog's quit and cancel both save without an invoice; confirming
                        // retries.
                        val dialog = WarningDialogFragment.newInstance(getString(R.string.invoice_no_error))
                        dialog.show(this@CheckoutNewActivity)
                        dialog.setListener(object : BaseDialogFragment.ActionListener {
                            override fun onQuit() {
                                onCancel2()
                            }

                            override fun onCancel2() {
                                invoiceIssued = false
                                saveAllData(payment)
                            }

                            override fun onOpenSettings(intent: Intent?) {
                                // Confirming resets the stored index to "0" and calls
                                // uploadInvoice again, so every retry that fails shows the dialog
                                // once more.
                                InvoiceConfig.setInvoiceSequenceNumber("0")

                                uploadInvoice(payment)
                            }
                        })
                    }
                }
            })
        })
    }

    /**
     * Requests invoice numbers in the background. The reply is saved as JSON so loadInvoiceNumber
     * can read it later. With a payment, it continues to uploadInvoice; without one, it
     * continues to tryCheckout.
     */
    private fun requestInvoiceNumbers(payment: SdkTicketPayment? = null) { // 请求电子发票号码
        showLoadingWithLog("\u8acb\u6c42\u7a05\u52d9\u53c3\u6578...")
        HttpExecutor.getInstance().execute(Runnable {
            InvoiceUploader.uploadBookeInvNumber(object : InvoiceHttpClient.Callback {
                override fun onSuccess(retMsg: Any) {
                    Logger.log("lucky", Thread.currentThread().name)

                    runOnUiThread {
                        dismissLoading()
                        // The reply is kept on the sale and saved as JSON for loadInvoiceNumber.
                        CheckoutState.sellingData!!.invoiceNumberResult = retMsg as TaiwanReplyResult.BookeInvNumberResult
                        InvoiceConfig.setBookInvoiceNumbers(JsonHelper.getGson().toJson(CheckoutState.sellingData!!.invoiceNumberResult))

                        // An invoice count of "0" shows the reply message; with a payment the
                        // order is saved without an invoice, and without one checkout stays
                        // paused.
                        if ("0" == CheckoutState.sellingData!!.invoiceNumberResult.invoicecount) {
                            runOnUiThread {
                                dismissLoading()
                                showShortMessage(CheckoutState.sellingData!!.invoiceNumberResult.resultmsg)

                                if (payment != null) {
                                    invoiceIssued = false
                                    saveAllData(payment)
                                }
                            }

                            return@runOnUiThread
                        }

                        // Otherwise the first booked number is used. Without a payment tryCheckout
                        // runs again; loadInvoiceNumber had reset the stored index to 0, so it
                        // takes entry 0 from the JSON saved here when its period matches.
                        val bookingDetail = CheckoutState.sellingData!!.invoiceNumberResult.BookingDetails.eInvNumber[0]
                        twInvoiceNo = bookingDetail.invoicenumber
                        twInvoiceSequenceNumber = bookingDetail.sequence.toInt()
                        twInvoiceRandomNumber = bookingDetail.randomnumber
                        twInvoiceEncryptData = bookingDetail.encryptdata

                        if (payment == null) {
                            tryCheckout()
                            return@runOnUiThread
                        }

                        uploadInvoice(payment)
                    }
                }

                // Errors only show the message; checkout stays paused until it is tried again.
                override fun onError(e: Exception) {
                    runOnUiThread {
                        dismissLoading()
                        showShortMessage(e.message)
                    }
                }
            })
        })
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Events are matched on the activity tag plus a suffix.
        val eventTag = event.tag

        Logger.debug("CheckoutActivity onLoadingEvent = $event")
        LogService.getInstance().writeLog("CheckoutActivity onLoadingEvent tag: $eventTag; code: ${event.callBackCode}; actionCode: ${event.actionCode}")

        when (eventTag) {
            "$tag" + "waitPay" -> {
                // Member payment: 1 saves, prints and finishes; 2 drops the current ticket, clears
                // cashPaymentDone and re-enables inputs so checkout can be tried again.
                when (event.callBackCode) {
                    1 -> {
                        CheckoutState.paymentData!!.saveAndPrint()
                        finishWithResult()
                    }
                    2 -> {
                        CheckoutState.paymentData!!.clearCurrentTicket()
                        CheckoutState.cashPaymentDone = false
                        enableInputs()
                    }
                }
            }
            "$tag" + "onlinePay",
            "$tag" + "generalCodeCheckRequest" -> {
                // callBackCode 1 is success: allowCoupon lets tryCheckout skip the online step. 2
                // is failure: the order number is cleared and the ticket uid reassigned.
                if (event.callBackCode == 1) {
                    CheckoutState.allowCoupon = true

                    tryCheckout()
                    notifyWxFacePayResult(true)

                    return
                }

                if (event.callBackCode == 2) {
                    CheckoutState.allowCoupon = false

                    payData.thirdPayOrderNo = null
                    CheckoutState.assignPreTicketUid(extData.webOrderNo)

                    notifyWxFacePayResult(false)

                    return
                }

                // actionCode 3 retries while active and otherwise leaves with RESULT_CANCELED; 5
                // opens the trade number dialog.
                if (event.actionCode == 3) {
                    if (isActive) {
                        startOnlinePay(10)
                    } else {
                        CheckoutState.reset()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                    return
                }

                if (event.actionCode == 5) {
                    showTradeNoDialog(eventTag)

                    return
                }

                // actionCode 1 asks whether to cancel. Cancelling drops the pending request, shows
                // a cancel dialog, sends the cancel request and registers the onlinePayCancel tag;
                // continuing drops the request and starts again at position 0; quitting does
                // nothing.
                if (event.actionCode == 1) {
                    val dialog = WarningDialogFragment.newInstance(getString(R.string.online_cancel_warning))
                    dialog.setDismissible(false)
                    dialog.setCancelText(getString(R.string.online_pay_cancel))
                    dialog.setConfirmText(getString(R.string.online_pay_continue))
                    dialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onQuit() {
                            return
                        }

                        override fun onCancel2() {
                            ManagerApp.getInstance().cancelAll(eventTag)
                            tags.remove(eventTag)
                            activityCallback?.loadingDialog = LoadingDialog.create(tag + "onlinePayCancel", AndroidUtil.getString(R.string.cancel))
                            activityCallback?.loadingDialog!!.show(this@CheckoutNewActivity)
                            cancelOnlinePay()
                            addTag(tag + "onlinePayCancel")
                            LogService.getInstance().writeLog("\u624b\u52a8\u53d6\u6d88\u652f\u4ed8\uff1a" + RamState.sessionData.externalOrderId)
                        }

                        override fun onOpenSettings(intent: Intent?) {
                            ManagerApp.getInstance().cancelAll(eventTag)
                            tags.remove(eventTag)
                            startOnlinePay(0)
                        }
                    })

                    dialog.show(this@CheckoutNewActivity)
                }
            }
            "$tag" + "onlinePayCancel" -> {
                Logger.debug("TAG_ONLINE_PAY_CANCEL = $event")

                // Cancel results: 1 reassigns the ticket uid and clears the order number, 2 clears
                // it, and 4 treats the payment as done and resumes checkout.
                when (event.callBackCode) {
                    1 -> {
                        CheckoutState.assignPreTicketUid(extData.webOrderNo)

                        payData.thirdPayOrderNo = null
                    }
                    2 -> {
                        payData.thirdPayOrderNo = null
                    }
                    4 -> {
                        CheckoutState.allowCoupon = true
                        tryCheckout()
                    }
                }
            }
        }
    }

    private var cachedViews: HashMap<Int, View?>? = null

    /**
     * Caches findViewById results by id. A null result is stored but looked up again on the next
     * call, since the cached null fails the check.
     */
    fun getCachedView(id: Int): View? {
        if (cachedViews == null) cachedViews = HashMap()
        var view = cachedViews!![id]
        if (view == null) {
            view = findViewById<View?>(id)
            cachedViews!![id] = view
        }
        return view
    }

    companion object {
        // Time after which a pending online payment is given up, in milliseconds
        const val WX_TIMEOUT_MS = 300000L
    }
}
