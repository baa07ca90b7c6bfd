package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.ids.ViewIds
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.CashierAuth
import cn.valririo.www.log.Logger
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkGuider
import java.io.Serializable
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays true for the rest of this activity once set, so the cashier is asked to authorize at
     * most once per screen.
     */
    private var cashierConfirmed = CashierAuth.isGranted(1356752344715408820L)
    private var payMode = 0 // customer target type: 1 opens the point exchange
    private var itemList: MutableList<CheckoutDiscountItem>? = null
    private var guiders: List<SdkGuider>? = null
    private var remarks: String? = null
    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData

    companion object

    override fun onClick(view: View?) {
        // Ignores clicks while the activity is inactive and repeated taps that ClickGuard treats
        // as too fast.
        if (isActive && !ClickGuard.isFastClick()) {
            when (view?.id) {
                R.id.single_pay_ll -> {
                    // Acts only on a real mode change, so tapping the already selected mode keeps
                    // the entered payments.
                    if (CheckoutState.isPointExchanged) {
                        CheckoutState.isPointExchanged = false
                        (getCachedView(ViewIds.combine_pay_tv) as TextView).isSelected = false
                        (getCachedView(ViewIds.single_pay_tv) as TextView).isSelected = true
                        // Payments entered under the other mode are dropped so they do not carry
                        // over.
                        clearPayments()
                    }
                }

                R.id.combine_pay_ll -> {
                    if (!CheckoutState.isPointExchanged) {
                        CheckoutState.isPointExchanged = true
                        (getCachedView(ViewIds.single_pay_tv) as TextView).isSelected = false
                        (getCachedView(ViewIds.combine_pay_tv) as TextView).isSelected = true
                        clearPayments()
                    }
                }

                R.id.customer_ll -> openLoginMemberDetail()

                R.id.guider_ll -> selectGuider(0)

                R.id.remark_ll -> ActivityNavigator.openRemarkInput(this, remarks)

                R.id.label_ll -> selectLabel(0)

                R.id.discount_btn -> {
                    // compareTo ignores scale, so 0.00 also counts as zero and blocks the
                    // discount.
                    if (CheckoutState.tempDiscount.compareTo(BigDecimal.ZERO) > 0) {
                        if (!cashierConfirmed) {
                            val dialog = AuthDialog.newInstance(1356752344715408820L)
                            dialog.setListener(object : AuthDialog.AuthCallback {
                                override fun onAuthorized(cashier: SdkCashier) {
                                    // Re-clicking re-enters this branch with cashierConfirmed now
                                    // true, which opens the discount input.
                                    cashierConfirmed = true
                                    (getCachedView(ViewIds.discount_btn) as Button).performClick()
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
                    ClickGuard.recordClick()
                    tryCheckout()
                }
            }
        }
    }

    private fun selectGuider(index: Int) {
        ActivityNavigator.openGuiderSelect(this, guiders, false, index, null)
    }

    private fun selectLabel(index: Int) {
        ActivityNavigator.openLabelSelect(this, extData.getLabels(), index)
    }

    fun openCustomerList() {
        val intent = Intent(this, CustomerDetailActivityNew::class.java)
        intent.putExtra("target", 1)
        ActivityNavigator.startActivity(this, intent)
    }

    fun openLoginMemberDetail() {
        // With no logged-in member, the customer search opens instead of the detail screen.
        if (CheckoutState.sellingData!!.loginMember != null) {
            val intent = Intent(this, CustomerDetailActivityNew::class.java)
            intent.putExtra("sdkCustomer", CheckoutState.sellingData!!.loginMember as Serializable)
            intent.putExtra("target", 0)
            ActivityNavigator.startActivity(this, intent)
            // Later member handling takes the discount path, not point exchange.
            payMode = 0
        } else {
            ActivityNavigator.openCustomerSearch(this)
        }
    }

    private fun applyMemberDiscount() {
        // Point usage is reset first, so an earlier exchange never lingers, even when no discount
        // is applied below.
        customerData.setPointUsed(0f)

        // Applies only when sellTicketUid is 0 and a member is logged in.
        if (CheckoutState.preTicket!!.sellTicketUid == 0L && CheckoutState.sellingData!!.loginMember != null) {
            Logger.debug("customerTargetType = $payMode")

            if (payMode == 0) {
                handleDiscountPayment()
            } else if (payMode == 1) {
                val point = CheckoutState.sellingData!!.loginMember.point
                // Zero or negative points show a message instead of opening point exchange.
                if (point > BigDecimal.ZERO) {
                    ActivityNavigator.openPointExchange(this, customerData.getAvailablePoint(), customerData.getPointRatio(), CheckoutState.discountAmount)
                } else {
                    showShortMessage(R.string.point_not_enough)
                }
            }
        }
    }

    fun getPayItems(): List<CheckoutDiscountItem>? = itemList

}
