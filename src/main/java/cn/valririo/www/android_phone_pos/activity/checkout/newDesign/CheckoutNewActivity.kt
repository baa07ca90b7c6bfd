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
import app.common.ViewIds
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.service.log.LogService
import app.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import jp.wasabeef.blurry.Blurry

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private lateinit var headerView: View
    private var activityCallback: ActivityDialogHolder? = null

    private var payMode = 0
    private var payModeIndex = 0
    private var combinedPayFlag = false
    private val fragments = arrayListOf<Fragment>()
    private var itemList: MutableList<CheckoutDiscountItem> = arrayListOf()
    private var selectedPayMethod: SdkCustomerPayMethod? = null

    private var lastPayMethod: SdkCustomerPayMethod? = null

    private var currentPayMethod: SdkCustomerPayMethod? = null

    private var payMethods: MutableList<SdkCustomerPayMethod> = ArrayList()

    /**
     * Read once when the activity object is constructed; a later change to the feature does not
     * affect an open checkout.
     */
    private var cashierConfirmed = RamState.isFeatureOn(1356752344715408820)

    private lateinit var payData: CheckoutPayOrderBuilder
    private lateinit var extData: CheckoutExtData
    private lateinit var customerData: CheckoutCustomerData
    private lateinit var statusData: CheckoutStatusData

    private var customerSelected = false
    private var guiders: MutableList<SdkGuider>? = null
    private var couponApplied = false
    private var remarks: String? = null
    private var twInvoiceEncryptData: String? = null
    private var twInvoiceNo: String? = null
    private var twInvoicePeriod: String? = null
    private var twInvoiceRandomNumber: String? = null
    private var twInvoiceSequenceNumber = 0
    private var twInvoiceDatetime: String? = null
    private var twInvoiceBuyer: String? = null
    private var callback: ForceCheckoutDialog? = null
    private var dialogHelper: DialogHelper? = null
    private var finished = false
    private var finishTime = 0L
    private var needsFinish = false
    private var resumed = false
    private var payTag: String? = null
    private var combinePay = false
    private var paying = false
    private var printReceipt = false
    private var invoiceIssued = false
    private var payPending = false

    init {
        // Start with the guider already chosen for the current sale
        if (RamState.sessionData != null && RamState.sessionData.saleData != null
            && RamState.sessionData.saleData.guider != null
        ) {
            // Left null rather than empty when no guider is selected, so readers of guiders must
            // handle null.
            guiders = ArrayList()
            guiders!!.add(RamState.sessionData.saleData.guider)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is set, setup stops right after super.onCreate, so no layout, bus
        // registration, pay callbacks or checkoutNewOpened flag exist for this instance.
        if (restored) return
        // Without a logged-in cashier the activity returns before setContentView, so none of the
        // views below are ever looked up.
        if (RamState.cashierData == null || RamState.cashierData.loginCashier == null) return
        setContentView(R.layout.activity_checkout_new)
        registerBus()
        val singlePayText = findViewById<TextView>(ViewIds.single_pay_tv)
        singlePayText.isSelected = true
        val rightImageView = findViewById<ImageView>(ViewIds.right_iv)
        rightImageView.setImageResource(R.drawable.ic_settting)
        initData()
        setupOptionalPanels()
        initViews()
        bindClickListeners()
        inflateHeader()
        val realTakeText = findViewById<TextView>(ViewIds.real_take_tv)
        // Shows the rounding amount before refreshPayData runs.
        realTakeText.text = NumberUtils.format(CheckoutState.roundingAmount)
        refreshPayData()
        activityCallback = object : ActivityDialogHolder(this) {
            override fun onPayRequested(respondTag: String) {
                if (CheckoutState.onlinePayMethod != null) {
                    // The online pay method code is converted with toInt, so it has to be a
                    // numeric string.
                    requestOnlinePay(10, CheckoutState.onlinePayMethod!!.code.toInt(), respondTag)
                }
            }

            override fun onPaySuccess(respondTag: String) {
                showResult(respondTag, R.string.pay_success)
            }

            override fun onPayResult(payResult: String?) {
                val localOrderNo = payData.localOrderNo
                // Both the local order number and the pay result are required here; either being
                // null throws.
                saveTicketInfo(localOrderNo!!, payResult!!)
            }
        }
        // Set only after every setup step above has run, never on the early-return paths.
        RamState.checkoutNewOpened = true
        LogService.getInstance().debug("CheckoutNewActivity OnCreate!!!$this")
    }

    private fun initViews() {
        loadPayMethods()
        setupPayPages(adjustPagerHeight())
    }

    private fun setupOptionalPanels() {
        // Repeat pay is the inverse of the noRepeatPay setting, and it is shared through
        // CheckoutState.
        CheckoutState.isRepeatPayEnabled = !AppSettings.noRepeatPay

        val guiderView = findViewById<LinearLayout>(ViewIds.guider_ll)
        guiderView.visibility = if (AppSettings.guiderEnabled) View.VISIBLE else View.GONE
        if (AppSettings.guiderEnabled) {
            updateGuiderView()
        }

        if (AppSettings.remarkEnabled) {
            val remarkView = findViewById<LinearLayout>(ViewIds.remark_ll)
            remarkView.visibility = View.VISIBLE
        } else {
            val remarkView = findViewById<LinearLayout>(ViewIds.remark_ll)
            remarkView.visibility = View.GONE
        }
        if (AppSettings.remarkEnabled) {
            updateRemarkView()
        }

        val ticketGroups = RamState.ticketTagGroups
        // The label panel appears only when both the tag groups and the tags are non-empty.
        if (ticketGroups.isNotEmpty() && RamState.ticketTags.isNotEmpty()) {
            val labelView = findViewById<LinearLayout>(ViewIds.label_ll)
            labelView.visibility = View.VISIBLE
            updateLabelView()
        } else {
            val labelView = findViewById<LinearLayout>(ViewIds.label_ll)
            labelView.visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        val singlePayLayout = findViewById<LinearLayout>(ViewIds.single_pay_ll)
        singlePayLayout.setOnClickListener(this)
        val combinePayLayout = findViewById<LinearLayout>(ViewIds.combine_pay_ll)
        combinePayLayout.setOnClickListener(this)
        val discountButton = findViewById<Button>(ViewIds.discount_btn)
        discountButton.setOnClickListener(this)
        val couponButton = findViewById<Button>(ViewIds.coupon_btn)
        couponButton.setOnClickListener(this)
        val customerLayout = findViewById<LinearLayout>(ViewIds.customer_ll)
        customerLayout.setOnClickListener(this)
        val guiderLayout = findViewById<LinearLayout>(ViewIds.guider_ll)
        guiderLayout.setOnClickListener(this)
        val remarkLayout = findViewById<LinearLayout>(ViewIds.remark_ll)
        remarkLayout.setOnClickListener(this)
        val labelLayout = findViewById<LinearLayout>(ViewIds.label_ll)
        labelLayout.setOnClickListener(this)
        val printButton = findViewById<Button>(ViewIds.print_btn)
        printButton.setOnClickListener(this)
        val finishButton = findViewById<Button>(ViewIds.finish_btn)
        finishButton.setOnClickListener(this)
    }

    override fun onFirstFocus(): Boolean {
        // The pay guide with a blurred background is shown while the pay count is below 1 and the
        // root layout exists; that path skips handleDiscountPayment.
        if (PosSettings.getPayCount() < 1 && findViewById<RelativeLayout?>(ViewIds.root_rl) != null) {
            // Blur radius 25 on a sample downscaled by 2, fading in over 500 ms and rendered off
            // the main thread.
            Blurry.with(this).radius(25).sampling(2).animate(500).async()
                .onto(findViewById<RelativeLayout?>(ViewIds.root_rl))
            ActivityNavigator.showPayGuide(this)
        } else {
            handleDiscountPayment()
        }

        return super.onFirstFocus()
    }

    private fun inflateHeader() {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent, so the view is not attached and the XML root's layout
        // params are not applied.
        headerView = inflater.inflate(R.layout.adapter_pay_data_header, null)
    }

    companion object
}
