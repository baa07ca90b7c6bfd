package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.ForceCheckoutDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConfig
import cn.valririo.www.hangorder.CheckoutCalculator
import cn.valririo.www.log.Logger
import cn.valririo.www.ordernum.promotion.ShoppingCardHelper
import cn.valririo.www.util.ListUtils
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.DeviceEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.otto.SaleEvent
import cn.valririo.www.otto.TakeOutPayEvent
import com.d.b.h
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    companion object {
        // Time after which a pending online payment is given up, in milliseconds
        const val WX_TIMEOUT_MS = 300000L
    }

    private lateinit var payData: CheckoutPayOrderBuilder
    private lateinit var customerData: CustomerData
    private lateinit var extData: ExtData

    private var finished = false
    private var remarks: String? = null
    private var needsFinish = false
    private var couponSyncPending = false
    private var resumed = false
    private var commHelper: DialogHelper? = null
    private var callback: ForceCheckoutDialog? = null
    private var pendingRefresh = false
    private var netErrorHandled = false

    // Appends the names of the selected ticket tags to the remarks
    private fun appendTagRemarks() {
        // With no tags, remarks is left unchanged, including when it is null.
        if (extData.tags.isEmpty()) return
        // Separates the new tag names from existing remarks with ";". If remarks was null they
        // start from empty, so remarks "A" with tags [x, y] becomes "A;x、y".
        remarks = if (remarks != null) "$remarks;" else ""
        extData.tags.forEachIndexed { i, tag ->
            remarks += tag.name
            if (i != extData.tags.size - 1) remarks += "、"
        }
    }

    private fun finishWithResult() {
        CheckoutCalculator.clearSnapshot()
        // This is set on the calling thread before the UI work is queued, so it is visible at
        // once.
        needsFinish = true
        runOnUiThread {
            CheckoutState.promotionCoupons.clear()
            CheckoutState.reset()
            setResult(RESULT_OK)
            finish()
            onFinished(this)
        }
    }

    private fun postTakeOutPayEvent() {
        BusProvider.getInstance().post(TakeOutPayEvent())
    }

    private fun resetCoupon() {
        Logger.info("resetCoupon")
        couponSyncPending = false
        CheckoutState.promotionCoupons.clear()
        CheckoutState.sellingData!!.promotionCoupons = null
        CheckoutState.sellingData!!.payPoint = BigDecimal.ZERO
        val event = SaleEvent()
        event.type = 3
        BusProvider.getInstance().post(event)
        // Coupons and points are cleared and the event is posted before payment is synced again.
        syncPayment()
    }

    @h
    fun onRerunPromotion(event: RefreshEvent) {
        Logger.info("CheckoutActivity onRerunPromotion type = ${event.type}")
        // Any event not of type 19, or one arriving while not resumed or while finishing, only
        // sets finished and skips the recalculation.
        if (!resumed || event.type != 19 || isFinishing) {
            finished = true
            return
        }
        dismissLoading()
        // This finishes with result code 1 and the intent, but the recalculation below still runs.
        if (pendingRefresh) {
            pendingRefresh = false
            setResult(1, intent)
            finish()
        }

        Logger.info("onRerunPromotion sellingData!!.amount = ${CheckoutState.sellingData!!.amount}")
        CheckoutState.discountAmount = CheckoutState.sellingData!!.amount
        payData.roundDiscountAmount()
        Logger.info("onRerunPromotion discountAmount = ${CheckoutState.discountAmount}")
        // This is read after roundDiscountAmount, so it reflects whatever that call leaves in
        // discountAmount.
        CheckoutState.roundingAmount = CheckoutState.discountAmount + BigDecimal.ZERO
        CheckoutState.payMethodAmounts.clear()

        // Without a logged-in member holding shopping cards, equivalentShoppingCardMoney keeps its
        // previous value.
        if (CheckoutState.sellingData!!.loginMember != null && ListUtils.isNotEmpty(CheckoutState.sellingData!!.sdkShoppingCards)) {
            if (AppConfig.shoppingCardCostEnabled) {
                if (customerData.shoppingCardCost != null) {
                    customerData.equivalentShoppingCardMoney = ShoppingCardHelper.sumUseAmount(CheckoutState.sellingData!!.discountResult)
                    customerData.shoppingCardCost!!.amount = customerData.equivalentShoppingCardMoney
                } else {
                    customerData.equivalentShoppingCardMoney = BigDecimal.ZERO
                }
            } else {
                customerData.equivalentShoppingCardMoney = ShoppingCardHelper.sumUseAmount(CheckoutState.sellingData!!.discountResult)
            }
        }
        Logger.info("onRerunPromotion equivalentShoppingCardMoney = ${customerData.equivalentShoppingCardMoney}")
        Logger.info("onRerunPromotion appliedMoneyFromCustomerPoint = ${CheckoutState.sellingData!!.appliedMoneyFromCustomerPoint}")

        runOnUiThread {
            // Only the first set flag is handled and cleared. Any later flags stay set for the
            // next run.
            when {
                isCustomerSelected -> {
                    isCustomerSelected = false
                    choosePayMethod(getTempPayMethod()!!, true)
                }
                customerData.needsRecalc -> {
                    customerData.needsRecalc = false
                    refreshTotals()
                    updateView()
                    payMode = -1
                }
                customerData.needsReset -> {
                    customerData.needsReset = false
                    updateView()
                    if (customerData.hasCallback) {
                        customerData.notifyCallback(this)
                    }
                }
                else -> {
                    updateView()
                }
            }
        }
    }

    private fun showNetErrorDialog() {
        // If the dialog is already shown, it returns so that a second dialog never stacks on it.
        if (commHelper?.isAdded == true) return
        netErrorHandled = false
        commHelper = DialogHelper.newInstance()
        commHelper!!.setListener(object : BaseDialogFragment.ActionListener {
            override fun onCancel2() {
                setNetErrorCode(10)
            }

            override fun onOpenSettings(msg: Intent?) {
                // A retry cancels every pending request by its tag and forgets the tags before the
                // network check starts.
                pendingTags.forEach {
                    Logger.info("showNetError tag = $it")
                    ManagerApp.getRequestQueue().cancelAll(it)
                }
                pendingTags.clear()
                netErrorHandled = true
                // This restarts the clock that onDeviceChange compares against WX_TIMEOUT_MS.
                startTimestamp = System.currentTimeMillis()
                commHelper!!.dismiss()
                showLoadingRes(R.string.checking_network)
            }

            override fun onQuit() {
                setNetErrorCode(10)
            }
        })
        commHelper!!.show(this)
    }

    @h
    fun onDeviceChange(event: DeviceEvent) {
        Logger.info("onDeviceChange event = $event")
        if (event.device != 5) return
        val nU = event.type
        runOnUiThread {
            // Device events matter only while an online payment is pending.
            if (!isWaitingOnlinePay) return@runOnUiThread
            if (nU == 1) {
                if (netErrorHandled) {
                    dismissLoading()
                    netErrorHandled = false
                    setNetErrorCode(10)
                }
            } else if (netErrorHandled && System.currentTimeMillis() - startTimestamp > WX_TIMEOUT_MS) {
                dismissLoading()
                showShortMessage(R.string.online_pay_fail)
                if (isWaitingOnlinePay) {
                    abortOnlinePay()
                }
            }
        }
    }

    private fun showTradeNoDialog(xx: String) {
        callback = ForceCheckoutDialog().apply {
            setTitle(this@CheckoutNewActivity.getString(R.string.history_order_pay_input_trade_no))
            setInputWarning(this@CheckoutNewActivity.getString(R.string.history_order_pay_input_trade_no_warning))
            setConfirmWarning(this@CheckoutNewActivity.getString(R.string.history_order_pay_force_complete_confirm_warning))
            setListener(object : BaseDialogFragment.ActionListener {
                override fun onCancel2() {
                    // Cancelling or quitting drops the request for this tag and removes it from
                    // pendingTags, so a later retry does not cancel it again.
                    ManagerApp.getRequestQueue().cancelAll(xx)
                    pendingTags.remove(xx)
                    setNetErrorCode(0)
                }

                override fun onOpenSettings(msg: Intent?) {
                    // A confirmation without a result intent is ignored.
                    if (msg == null) return
                    this@CheckoutNewActivity.showShortMessage(R.string.pay_success)
                    // The remark is replaced, not appended, and embeds the entered trade number.
                    this@CheckoutNewActivity.remarks = this@CheckoutNewActivity.getString(R.string.history_order_pay_force_completed_remark, msg.getStringExtra("input_result"))
                    CheckoutState.allowCoupon = true
                    finishForcePay()
                }

                override fun onQuit() {
                    ManagerApp.getRequestQueue().cancelAll(xx)
                    pendingTags.remove(xx)
                    setNetErrorCode(0)
                }
            })
        }
        callback!!.show(this)
    }
}
