package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.ids.ViewIds
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.hardware.payment_equipment.PayResult
import cn.valririo.www.log.Logger
import cn.valririo.www.service.log.LogService
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyFormatter
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.ShoppingCardCost
import jp.wasabeef.blurry.Blurry
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    private lateinit var payData: CheckoutNew_PayOrderBuilder
    private lateinit var extData: CheckoutNew_ExtData
    private var payModeIndex = 0
    private var payTag: String? = null
    private var combinedPayFlag = false
    private var pendingRefresh = false
    private var remarks: String? = null
    private var guiders: MutableList<SdkGuider>? = null
    private lateinit var customerData: CheckoutNew_CustomerData
    private lateinit var statusData: CheckoutNew_PrePayState
    private var selectedPayMethod: SdkCustomerPayMethod? = null

    private fun syncPayment() {
        // No sync when skip-sync is set or when offline. getPreTicket() must not be null.
        if (!extData.isSkipSync && !extData.isOffline) {
            showLoadingDefault()
            CheckoutNew_State.getPreTicket()!!.sync()
        }
    }

    private fun showMessageDialog(msg: String) {
        ConfirmDialog2.newInstance(msg).apply {
            setDialogCancelable(true)
        }.show(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Record this method's amount in the per-method amount map before refreshing, so the
            // payment shows up. The amount is the paid limit just stored; a missing payMethod
            // extra throws.
            requestCode == 275 && resultCode == -1 -> {
                val costs = data?.getSerializableExtra("intent_pre_data") as? MutableList<ShoppingCardCost>
                CheckoutNew_State.setPrepaidCardCosts(costs)
                val amount = data?.getSerializableExtra("useAmount") as? BigDecimal
                CheckoutNew_State.setPaidAmountLimit(amount)
                val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                CheckoutNew_State.getPayMethodAmounts()[method!!] = CheckoutNew_State.getPaidAmountLimit()!!
                refreshPayData()
            }

            requestCode == 41 -> {
                if (resultCode == -1) {
                    guiders = data?.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>
                    updateGuiderView()
                    // target 1 re-applies the pay method that was selected before this screen
                    // opened.
                    if (data != null && data.getIntExtra("target", 0) == 1) {
                        selectedPayMethod?.let { choosePayMethod(it) }
                    }
                }
            }

            requestCode == 42 -> {
                when (resultCode) {
                    -1 -> {
                        remarks = data?.getStringExtra("remark")
                        RamStatic.sellingManager.sellingData.remark = remarks
                    }
                    1 -> {
                        remarks = null
                        RamStatic.sellingManager.sellingData.remark = null
                    }
                }
                // The remark view is refreshed for every result code, including ones that leave
                // the remark unchanged.
                updateRemarkView()
            }

            requestCode == 225 -> {
                if (resultCode == -1) {
                    extData.ticketTags.clear()
                    // Tags are cleared first, so the returned list replaces the old tags instead
                    // of merging with them.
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

            requestCode == 27 -> {
                // Customer data is reloaded and re-synced whatever the result code.
                initCustomerData()
                customerData.isNeedRefresh = true
                syncPayment()
            }

            requestCode == CustomerDetailActivityNew.Companion.getRequestCode() -> {
                initCustomerData()
                customerData.isNeedRefresh = true
                syncPayment()
            }

            requestCode == 43 -> {
                if (resultCode == -1) {
                    // Coupon and point usage are cleared before checkout is retried.
                    customerData.isCouponUsed = false
                    customerData.isPointUsed = false
                    tryCheckout()
                }
            }

            requestCode == 218 -> {
                // Returns without calling super.
                return
            }

            requestCode == 219 -> {
                if (resultCode == 1) {
                    // Result 1 turns the pay feature off both in stored settings and in AppConfig,
                    // then resets the selling data.
                    PosSettings.setPayFeatureEnabled(false)
                    AppConfig.payFeatureEnabled = false
                    pendingRefresh = true
                    resetSellingData()
                } else {
                    setupOptionalPanels()
                    // A change to the combined-pay setting makes the existing payment split
                    // invalid, so it is cleared.
                    if (combinedPayFlag != AppConfig.combinePayEnabled) {
                        clearPayments()
                    }
                }
            }

            requestCode == 217 -> {
                val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                if (resultCode == -1) {
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    // Code 19 also writes the amount into the shopping card cost, which must
                    // already exist.
                    if (method!!.code == 19) {
                        customerData.shoppingCardCost!!.amount = amount!!
                    }
                    CheckoutNew_State.getPayMethodAmounts()[method] = amount!!
                    refreshPayData()
                } else if (resultCode == 0) {
                    // Cancelling code 19 with no amount recorded for it drops the shopping card
                    // and re-syncs.
                    if (method!!.code == 19 && !CheckoutNew_State.getPayMethodAmounts().containsKey(method)) {
                        customerData.shoppingCardCost = null
                        CheckoutNew_State.getSellingData()!!.shoppingCard = null
                        syncPayment()
                    }
                }
            }

            requestCode == 16841 -> {
                Logger.debug("resultCode = $resultCode")
                val payResult = data?.getSerializableExtra("payResultData") as? PayResult
                // The pay mode is taken from the PayResult before the activity result is checked,
                // so a missing payResultData extra throws even when the result is cancelled.
                statusData.setPayMode(payResult!!.resultCode)
                if (resultCode == -1) {
                    // Pay mode 0 shows the success toast. Any other mode shows the error message,
                    // or a warning dialog when there is none, but checkout still goes ahead.
                    if (statusData.getPayMode() == 0) {
                        showShortMessage(R.string.pay_success)
                    } else {
                        if (payResult.errorMsg != null) {
                            showShortMessage(payResult.errorMsg)
                        } else {
                            showMessageDialog(getString(R.string.order_pay_unconfirm_warning))
                        }
                    }
                    payData.ticketPayment = data?.getSerializableExtra("pay_type") as? SdkTicketPayment
                    CheckoutNew_State.setChangeEnabled(false)
                    CheckoutNew_State.setPaymentAmount(payResult.paidAmount)
                    if (ListUtils.isNotEmpty(CheckoutNew_State.getThirdPartyPayments())) {
                        // On this device model only, the pay mode index and tag are taken from the
                        // first third-party payment.
                        if ("WPOS-MINI" == Build.MODEL) {
                            payModeIndex = CheckoutNew_State.getThirdPartyPayments()!![0].payCode
                            payTag = CheckoutNew_State.getThirdPartyPayments()!![0].payName
                        }
                        val thirdPaySn = CheckoutNew_State.getThirdPartyPayments()!![0].sn
                        Logger.info("dev", "thirdPaySn >>> $thirdPaySn")
                        // The serial number is appended to the remark. For example, remark "A"
                        // with sn "123" gives "A(123)", and a null remark gives "123".
                        remarks = if (remarks != null) "$remarks($thirdPaySn)" else thirdPaySn
                    }
                    CheckoutNew_State.setAllowCoupon(true)
                    tryCheckout()
                } else {
                    showShortMessage(payResult.errorMsg)
                    // On a failed payment, the pre-ticket default amount is reset to the
                    // formatter's default value.
                    CheckoutNew_State.getPreTicket()!!.defaultAmount = MoneyFormatter.defaultValue()
                }
            }

            requestCode == 220 || requestCode == 221 -> {
                LogService.getInstance().saveLog("CheckoutNewActivity onActivityResult requestCode =$requestCode;resultCode =$resultCode")
                // 220/221 with RESULT_OK store the order number, save the item and try to check
                // out. Result 1 clears the order number and saves the item without checking out.
                if (resultCode == -1) {
                    payData.setThirdPayOrderNo(data?.getStringExtra("data"))
                    val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    savePayItem(method, amount!!)
                    refreshPayData()
                    tryCheckout()
                } else if (resultCode == 1) {
                    payData.setThirdPayOrderNo(null)
                    val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    savePayItem(method, amount!!)
                    refreshPayData()
                }
            }

            requestCode == 222 -> {
                LogService.getInstance().saveLog("CheckoutNewActivity onActivityResult requestCode =$requestCode;resultCode =$resultCode")
                if (resultCode == -1) {
                    payData.setThirdPayOrderNo(data?.getStringExtra("data"))
                    val method = data?.getSerializableExtra("payMethod") as? SdkCustomerPayMethod
                    val amount = data?.getSerializableExtra("amount") as? BigDecimal
                    savePayItem(method, amount!!)
                    refreshPayData()
                    tryCheckout()
                }
            }

            requestCode == 201 -> {
                if (resultCode == -1) {
                    // Copy the selling data's coupon list into the state, not a reference to it.
                    val coupons = ArrayList(CheckoutNew_State.getSellingData()!!.promotionCoupons)
                    CheckoutNew_State.setPromotionCoupons(coupons)
                    if (ListUtils.isNotEmpty(CheckoutNew_State.getPromotionCoupons())) {
                        // When coupons are applied, the points payment is zeroed.
                        CheckoutNew_State.getSellingData()!!.payPoint = BigDecimal.ZERO
                    }
                }
                syncPayment()
            }

            requestCode == 17 -> {
                if (resultCode == -1) {
                    // Reset usePoint first, so a result without the usePoint extra means no points
                    // are used.
                    customerData.usePoint = 0.0f
                    if (data != null && data.hasExtra("usePoint")) {
                        customerData.usePoint = data.getFloatExtra("usePoint", 0.0f)
                    }
                    CheckoutNew_State.getSellingData()!!.pointAmount = BigDecimal(customerData.getPoint().toDouble())
                    CheckoutNew_State.getSellingData()!!.payPoint = BigDecimal(customerData.getPoint().toDouble())
                    // The point-exchange flag is 1 only when a positive point value is set.
                    CheckoutNew_State.getSellingData()!!.usePointEx = if (customerData.getPoint() > 0) 1 else 0
                    syncPayment()
                }
            }

            requestCode == 226 -> {
                // Remove the blur from the root layout and count one more use.
                Blurry.delete(getCachedView(ViewIds.root_rl) as RelativeLayout)
                PosSettings.setBlurCount(PosSettings.getBlurCount() + 1)
                refreshCheckoutView()
            }

            requestCode == 233 && resultCode == -1 -> {
                // A wrong extra type throws ClassCastException here; a null extra leaves no card
                // selected.
                customerData.shoppingCardCost = data?.getSerializableExtra("shoppingCardSelect") as ShoppingCardCost?
                applyShoppingCardPay()
                super.onActivityResult(requestCode, resultCode, data)
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Clears points, per-method amounts, booking discount and shopping card. Points stay disabled
     * if they were already exchanged. The sync runs last, so it sees the cleared state.
     */
    private fun clearPayments() {
        RamStatic.sellingManager.sellingData.payPoint = BigDecimal.ZERO
        RamStatic.sellingManager.sellingData.usePointEx = 0
        initViews()
        CheckoutNew_State.getPayMethodAmounts().clear()
        customerData.isPointEnabled = !CheckoutNew_State.isPointExchanged()
        CheckoutNew_State.getSellingData()!!.bookingDiscount = BigDecimal.ZERO
        customerData.shoppingCardCost = null
        CheckoutNew_State.getSellingData()!!.shoppingCard = null
        syncPayment()
    }
}
