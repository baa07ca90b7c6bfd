package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.garravan.valririo.checkout.vo.BasketItemDiscount
import cn.garravan.valririo.checkout.vo.DiscountComposite
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.BuildConfig
import cn.valririo.www.android_phone_pos.activity.checkout.PayStarter
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.ScanHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.config.ShopConfig
import cn.valririo.www.hangorder.HangOrderApi
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.log.Logger
import cn.valririo.www.order.CustomerRequester
import cn.valririo.www.service.log.LogService
import cn.valririo.www.util.AppUtil
import cn.valririo.www.util.IndustryChecks
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyFormatter
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    companion object

    private var remarks: String? = null

    private var needsFinish: Boolean = false

    private lateinit var payData: CheckoutPayOrderBuilder

    private lateinit var extData: ExtData

    private lateinit var customerData: CustomerData

    var guiders: List<SdkGuider>? = null

    /**
     * Runs every checkout gate in order and stops at the first one that opens a dialog, screen or
     * request. Several gates re-enter this method when they finish, so a later pass starts again
     * from the top. Returns true only where a member refresh or password screen was started. Every
     * other exit, including a started payment, returns false.
     */
    private fun tryCheckout(): Boolean {
        // After payment is marked done, a repeated call never saves again. It only finishes the
        // activity when needsFinish is set, and otherwise does nothing.
        if (CheckoutState.isCashPaymentDone()) {
            if (this.needsFinish) {
                CheckoutState.reset()
                setResult(Activity.RESULT_OK)
                finish()
                postTakeOutPayEvent()
            }
            return false
        }
        //Electronic invoice data has to be entered first
        if (ShopConfig.isTaiwan() && RamStatic.twInvoiceEnabled && loadInvoiceNumber()) {
            selectInvoiceBuyer()
            return false
        }
        // Only the first hang order uid is deleted per pass, and checkout stops while the request
        // runs.
        if (ListUtils.isNotEmpty(extData.hangOrderUids)) {
            showLoading("删除挂单中...")
            HangOrderApi.deleteHangOrderTemp(extData.hangOrderUids!![0], tag + "delHangOrderTemp")
            addTag(tag + "delHangOrderTemp")
            return false
        }
        //discount rate
        var discount: BigDecimal = CheckoutState.discount + BigDecimal.ZERO
        // The order-level rate equals NO_DISCOUNT here, so the first ENTIRE_DISCOUNT composite
        // with a different rate is used instead. The labelled break leaves both loops at that
        // first match. Null composites are skipped.
        if (discount.compareTo(MoneyFormatter.NO_DISCOUNT) == 0) {
            //Traverse the discount result -> BasketItemDiscounts -> DiscountComposites and take the first entire discount rate
            val basketItemDiscounts: List<BasketItemDiscount>? = CheckoutState.sellingData!!.discountResult?.getBasketItemDiscounts()
            if (!basketItemDiscounts.isNullOrEmpty()) {
                loop@ for (itemDiscount in basketItemDiscounts) {
                    val discountComposites: List<DiscountComposite>? = itemDiscount.getDiscountComposites()
                    if (!discountComposites.isNullOrEmpty()) {
                        for (composite in itemDiscount.getDiscountComposites()) {
                            if (composite != null) {
                                if (composite.getDiscount().compareTo(MoneyFormatter.NO_DISCOUNT) != 0) {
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
        if ((discount.compareTo(MoneyFormatter.NO_DISCOUNT) < 0) && CheckoutState.getPayMethodIndex() != null && (BigDecimal(CheckoutState.getPayMethodIndex()!!).compareTo(discount) > 0)) {
            // A rate below the cashier's lowest allowed rate needs authorization. For example, a
            // limit of 80 and a rate of 70 gives 80 > 70, so the dialog opens.
            showShortMessage(getString(R.string.lowest_discount_warning, CheckoutState.getPayMethodIndex().toString(), MoneyFormatter.format(AppUtil.stripZeros(discount))))
            val authDialog: AuthDialog = AuthDialog.newInstance(222222L)
            authDialog.setAmount(discount)
            authDialog.setListener(object : AuthDialog.AuthCallback {
                override fun onAuthorized(paramSdkCashier: SdkCashier) {
                    // The authorizing cashier's lowestDiscount becomes the limit, and all gates
                    // run again. If the rate is still below it, the dialog appears again.
                    CheckoutState.setPayMethodIndex(paramSdkCashier.lowestDiscount)
                    tryCheckout()
                }


                override fun onCancel() {}
            })
            authDialog.show(this@CheckoutNewActivity)
            return false
        }
        //Low price authorization
        if (CheckoutState.sellingData!!.expectedEntireTotalAmount != null && CheckoutState.getLastPayAmount() != null && (CheckoutState.getLastPayAmount()!!.compareTo(BigDecimal.ZERO) > 0)) {
            // For example, originalAmount 100 and expectedEntireTotalAmount 30 give dueamount 70.
            // A last pay amount of 60 is below that, so authorization is needed.
            val dueamount: BigDecimal = CheckoutState.originalAmount.subtract(CheckoutState.sellingData!!.expectedEntireTotalAmount)
            if (CheckoutState.getLastPayAmount()!!.compareTo(dueamount) < 0) {
                showShortMessage(getString(R.string.lowest_price_warning, CheckoutState.getLastPayAmount().toString(), MoneyFormatter.format(AppUtil.stripZeros(dueamount))))
                val authDialog: AuthDialog = AuthDialog.newInstance(222223L)
                authDialog.setAmount(dueamount)
                authDialog.setListener(object : AuthDialog.AuthCallback {
                    override fun onAuthorized(paramSdkCashier: SdkCashier) {
                        // The authorizer's lowestPrice replaces the pay amount checked above, and
                        // all gates run again.
                        CheckoutState.setLastPayAmount(paramSdkCashier.lowestPrice)
                        tryCheckout()
                    }

                    override fun onCancel() {}
                })
                authDialog.show(this@CheckoutNewActivity)
                return false
            }
        }

        //Pay method code 2 needs a logged-in member
        val payWayUserBalanceMp: Map<SdkCustomerPayMethod, BigDecimal> = CheckoutState.getPayMethodAmounts()
        val userbalance: Boolean = payWayUserBalanceMp.keys.any { it.code == 2 }
        if (userbalance) {
            // This needs a pre-ticket with selling data. A missing one throws here.
            if (CheckoutState.getPreTicket()!!.sellingData!!.loginMember == null) {
                ActivityNavigator.startCustomerSearch(this)
                return false
            }
        }

        //Discount must not be negative
        if (CheckoutState.discount.compareTo(BigDecimal.ZERO) < 0) {
            showShortMessage(AndroidUtil.getString(R.string.order_can_not_less_than) + MoneyFormatter.format(CheckoutState.getLowestOrderAmount()))
            return false
        }

        //Total payment amount
        var payAmountTotal: BigDecimal = BigDecimal.ZERO
        // This sums the amounts of every pay method, whatever its code.
        for (entry in CheckoutState.getPayMethodAmounts()) {
            payAmountTotal = payAmountTotal.add(entry.value)
        }

        val ticketMoney = CheckoutState.discountAmount


        val differencePayAmount: BigDecimal = ticketMoney.subtract(payAmountTotal)

        // Only underpayment stops checkout. For example, a ticket of 50 with 45 paid gives a
        // difference of 5, which blocks. Overpayment gives a negative difference and passes.
        if (differencePayAmount.signum() == 1) {
            showShortMessageRes(R.string.ticket_money_less)
            return false
        }

        // When a guider is required and none is chosen, selection opens and checkout stops.
        if (AppConfig.guiderRequired && ListUtils.isEmpty(guiders)) {
            selectGuider(0)
            return false
        }

        // Unless isIgnoreDiscount() is set, label selection opens and checkout stops.
        if (!CheckoutState.isIgnoreDiscount()) {
            selectLabel(0)
            return false
        }

        var isPay = false
        var isBalPayOrder = false
        var payAmount: BigDecimal = BigDecimal.ZERO
        val payWayAmounts = CheckoutState.getPayMethodAmounts()
        // Only the amount of the first code 2 entry is used for the balance checks below.
        val selfPayWayList = payWayAmounts
                .filterKeys { it.code != null && it.code == 2 }

        if (selfPayWayList.isNotEmpty()) {
            isBalPayOrder = true
            isPay = true
            payAmount = selfPayWayList.values.elementAt(0)
        }
        //Does a product have a customer pass discount?
        if (!isPay) {
            // A customer pass product discount also requires the member refresh and password
            // gates, but not the balance confirmation.
            val selectedDiscountTypes = CheckoutState.sellingData!!.resultPlus.any {
                it.discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
            }
            if (selectedDiscountTypes) {
                isPay = true
            }
        }

        //Refresh the member data first
        if (!CheckoutState.isDiscountSet() && isPay) {

            if (customerData.needRefresh()) {
                showLoadingRes(R.string.customer_refrush)
                val searchTag = tag + "searchCustomers"
                CustomerRequester.searchCustomers("" + CheckoutState.sellingData!!.loginMember.uid, searchTag)
                addTag(searchTag)
                AppUtil.resetFastClick()
                return true
            }


        }


        if (isBalPayOrder && payAmount.compareTo(BigDecimal.ZERO) > 0) {
            // Balance payment is confirmed once. Ticking the confirm box and cancelling records
            // that and runs checkout again. confirmBalancePay returning true lets the flow
            // continue here.
            if (!customerData.isBalancePayConfirmed()) {
                val listener = object : BaseDialogFragment.ActionListener {

                    override fun onCancel2() {
                        if (customerData.isConfirmChecked()) {
                            customerData.setBalancePayConfirmed(true)
                            tryCheckout()
                        }
                    }

                    override fun onOpenSettings(paramIntent: Intent?) {
                        openCustomerList()
                    }

                    override fun onQuit() {}

                }
                if (!customerData.confirmBalancePay(this, payAmount, listener, true)) {
                    return false
                }


            }
        }

        if (IndustryChecks.isWholesale()) {
            //Hanging list
            if (CheckoutState.sellingData!!.loginMember != null) {
                // A member may hang an order only when credit is 1. The existing arrears plus the
                // code -600 amount must not exceed creditLimit. For example, 300 + 250 = 550
                // against a limit of 500 is rejected.
                if (CheckoutState.sellingData!!.loginMember.credit != 1) {
                    showShortMessage(getString(R.string.hang_not_allowed))
                    return false
                } else {
                    val payWayUserBalanceMp: Map<SdkCustomerPayMethod, BigDecimal> = CheckoutState.getPayMethodAmounts()
                    val userbalance: Map<SdkCustomerPayMethod, BigDecimal> = payWayUserBalanceMp.filterKeys { it.code != null && it.code == -600 }
                    if (userbalance.isNotEmpty()) {
                        var arrears: BigDecimal = BigDecimal.ZERO
                        // Null arrears count as zero.
                        if (CheckoutState.sellingData!!.loginMember.amountInArrear != null) {
                            arrears = arrears.add(CheckoutState.sellingData!!.loginMember.amountInArrear)
                        }
                        arrears = arrears.add(userbalance.values.elementAt(0))

                        if (CheckoutState.sellingData!!.loginMember.creditLimit.compareTo(arrears) < 0) {
                            showShortMessage(getString(R.string.hanging_credit_notice, MoneyFormatter.format(CheckoutState.sellingData!!.loginMember.creditLimit), MoneyFormatter.format(CheckoutState.sellingData!!.loginMember.amountInArrear)))
                            return false
                        }
                    }
                }
            }
        }

        if (customerData.isPasswordRequired() && isPay) {
            // The fast-click check only stops a second password screen from opening. The method
            // still returns true.
            if (!AppUtil.isFastClick()) {
                ActivityNavigator.startCustomerPassword(this, CheckoutState.sellingData!!.loginMember)
            }
            return true
        }
        if (AppConfig.customerPasswordEnabled) {
            // This password check never applies to balance orders. It also needs a logged-in
            // member who has a password.
            if (customerData.isPasswordCheckEnabled() && !isBalPayOrder
                    && CheckoutState.sellingData!!.loginMember != null && CheckoutState.sellingData!!.loginMember.password != null) {

                if (!AppUtil.isFastClick()) {
                    ActivityNavigator.startCustomerPassword(this, CheckoutState.sellingData!!.loginMember)
                }
                return true

            }
        }


        //Is there change
        if (CheckoutState.isChangeEnabled()) {
            //Third-party pay methods
            val payWayChangeMp: Map<SdkCustomerPayMethod, BigDecimal> = CheckoutState.getPayMethodAmounts()
            // Only the first matching entry is paid here. A code 3 entry counts unless the company
            // is "sunmi", and any code in thirdPartyPayCodes also counts.
            val paychange: Map<SdkCustomerPayMethod, BigDecimal> = payWayChangeMp.filterKeys {
                (it.code != null && it.code == 3 && AppConfig.company != "sunmi") || RamStatic.thirdPartyPayCodes.contains(it.code)
            }
            if (paychange.isNotEmpty()) {
                if (BuildConfig.HAS_THIRD_PARTY_PAY) {
                    if (checkReady()) {
                        var moneyChange: BigDecimal = paychange.values.elementAt(0)
                        var orderInfo: String? = null
                        // The order JSON is built only for "landiERP". Other companies pass null.
                        if (AppConfig.company == "landiERP") {
                            orderInfo = payData.buildThirdPayOrderJson(paychange.keys.elementAt(0))
                            Logger.log("dev", "orderInfo = $orderInfo")
                        }
                        PayStarter.startPay(this,
                                CheckoutState.getPreTicket()!!.ticketUid, moneyChange, paychange.keys.elementAt(0),
                                remarks, orderInfo, 16842)
                    }
                    // When HAS_THIRD_PARTY_PAY is set, this returns even if checkReady() failed.
                    // Without the flag, the flow falls through to the online pay step.
                    return false
                }
            }
        }


        //Online pay method
        CheckoutState.setCustomerPayMethod(null)
        CheckoutState.onlinePayAmount = BigDecimal.ZERO
        val onlinePayWayMp: Map<SdkCustomerPayMethod, BigDecimal> = CheckoutState.getPayMethodAmounts()
        val onlinePayWay: Map<SdkCustomerPayMethod, BigDecimal> = onlinePayWayMp.filterKeys { it.isOnlinePay() }
        if (onlinePayWay.isNotEmpty()) {
            CheckoutState.setCustomerPayMethod(onlinePayWay.keys.elementAt(0))
            CheckoutState.onlinePayAmount = onlinePayWay.values.elementAt(0)
        }

        LogService.getInstance().writeLog("onlinePayMethod：" + (if (CheckoutState.getCustomerPayMethod() == null) "null" else CheckoutState.getCustomerPayMethod()!!.code) + ";onlinePaySuccess = " + CheckoutState.isAllowCoupon() + ";onlinePayAmount=" + MoneyFormatter.format(CheckoutState.onlinePayAmount))
        Logger.log("dev", "onlinePayAmount >>>>> " + CheckoutState.onlinePayAmount)
        val onlinePayWayAfter = CheckoutState.getCustomerPayMethod()
        // When isAllowCoupon() is true, the online step is skipped and the coupon/save path runs.
        if (onlinePayWayAfter != null && !CheckoutState.isAllowCoupon()) {
            //Online payment amount must be >0
            if (CheckoutState.getRoundingAmount().compareTo(BigDecimal.ZERO) <= 0) {
                showShortMessageRes(R.string.online_pay_more_than_zero)
                return false
            }
            if (!NetworkUtil.isConnected()) {
                DialogHelper.newInstance().show(this)
                return false
            }
            if (onlinePayWayAfter.needSwipingCard()) {
                ActivityNavigator.startSwipeCard(this)
            } else {
                if (CheckoutState.getCustomerPayMethod() != null && CheckoutState.getCustomerPayMethod()!!.isWxFacePay()) {
                    startWxFacePay(CheckoutState.getCustomerPayMethod()!!)
                } else {
                    // Without an auth code, the pay screen collects one. With an auth code,
                    // payment starts directly.
                    if (payData.authCode.isNullOrEmpty()) {
                        ActivityNavigator.startPayActivity(this, CheckoutState.getCustomerPayMethod(),
                                CheckoutState.onlinePayAmount, false)
                    } else {
                        startOnlinePay(10)
                    }

                }

            }
        } else {
            if (ListUtils.isNotEmpty(CheckoutState.promotionCoupons)) {
                //Use the coupon first, the payment goes on after the request
                if (!CheckoutState.isAllowDiscount() && ListUtils.isNotEmpty(CheckoutState.promotionCoupons)) {
                    // Only the first coupon is sent per pass, and checkout stops until the request
                    // returns.
                    if (!isActive) {
                        // Delay the request while the activity is not active
                        (findCachedViewById(cn.valririo.www.android_phone_pos.R.id.pay_data_sls) as StaticListView).postDelayed(object : Runnable {
                            override fun run() {
                                CustomerRequester.useCoupon(CheckoutState.promotionCoupons.get(0), tag + "use-coupon")
                            }
                        }, 30)
                    } else {
                        CustomerRequester.useCoupon(CheckoutState.promotionCoupons.get(0), tag + "use-coupon")

                    }
                    addTag(tag + "use-coupon")
                    return false
                }
            }

            //Payment begins
            CheckoutState.setCashPaymentDone(true)
            // The done flag is set before saving. Any later call then stops at the first check
            // instead of saving the ticket a second time.
            disableInputs()

            // Every outcome of the dialog saves the ticket. Only onOpenSettings keeps a buyer,
            // read from the "value" extra.
            if (ShopConfig.isTaiwan() && RamStatic.twInvoiceEnabled && !CheckoutState.isDiscountSet()) {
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
}
