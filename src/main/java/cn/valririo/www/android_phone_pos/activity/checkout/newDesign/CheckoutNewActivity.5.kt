package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.AppBuildConfig
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.AppConfig
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyFormatter
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var payMode = 0

    private lateinit var payData: CheckoutPayOrderBuilder

    private lateinit var extData: CheckoutExtData

    private lateinit var customerData: CheckoutCustomerData

    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var guiders: MutableList<SdkGuider>? = null

    /**
     * 具体的选择支付方式逻辑
     */
    private fun choosePayMethod(payMethod: SdkCustomerPayMethod, isForced: Boolean) {
        if (checkCustomerSet()) {
            return
        }

        // An online method, or one in addPayCodes, cannot join a payment that already holds a
        // different online method or any addPayCodes method.
        if (payMethodAmounts.size > 0) {
            if (payMethod.isOnlinePay || AppBuildConfig.addPayCodes.contains(payMethod.code)) {
                val size =
                        payMethodAmounts.keys.count {
                            (it.isOnlinePay && it.code != payMethod.code) ||
                                    AppBuildConfig.addPayCodes.contains(it.code)
                        }
                if (size > 0) {
                    showToast(cn.valririo.www.android_phone_pos.newWholesale.R.string.online_payment_can_not_combine)
                    return
                }
            }
        }

        // Guider selection takes priority; the chosen method is kept in selectedPayMethod while it
        // is shown.
        if (AppConfig.needSelectGuider && ListUtils.isNotEmpty(guiders)) {
            selectedPayMethod = payMethod
            selectGuider(1)
            return
        }

        // Label selection runs whenever discounts are not ignored; otherwise any remembered method
        // is cleared.
        if (!isIgnoreDiscount) {
            selectedPayMethod = payMethod
            selectLabel(1)
            return
        } else {
            selectedPayMethod = null
        }

        if (isPointExchanged) {
            var needPay: BigDecimal? = null
            var payed = BigDecimal.ZERO
            // Sums the amounts of the methods iterated before this one. If the method is already
            // in the map, its current amount becomes the default.
            for ((key, value) in payMethodAmounts) {
                if (key == payMethod) {
                    needPay = value
                    break
                }
                payed = payed.add(value)
            }

            // The cap is what is still unpaid, e.g. discountAmount 100 with 30 already entered
            // gives 70.
            var max = discountAmount.subtract(payed)
            when (payMethod.code) {
                // For the shopping card, the cap is the card's equivalent money, whatever remains
                // unpaid.
                19 -> {
                    max = customerData.equivalentShoppingCardMoney
                }
                2 -> {
                    val money = sellingData!!.loginMember.money
                    // Balance is member money plus the card equivalent, e.g. 20 + 10 = 30, which
                    // lowers a cap of 70 to 30. A non-positive balance only shows a toast and
                    // keeps the cap.
                    val balance = money.add(customerData.equivalentShoppingCardMoney)

                    if (balance <= BigDecimal.ZERO) {
                        val msg = getString(R.string.hys_customer_balance_less) + MoneyFormatter.format(sellingData!!.loginMember.money)
                        showToastText(msg)
                    } else if (balance <= max) {
                        max = balance
                    }
                }
                // Points are entered on their own screen, so the amount input is skipped.
                10 -> {
                    if (sellingData!!.loginMember.point.compareTo(BigDecimal.ZERO) > 0) {
                        ActivityNavigator.startPointInput(this@CheckoutNewActivity, customerData.getUsablePoint(), customerData.getPointExchange(), discountAmount)
                    } else {
                        showToast(R.string.point_not_enough)
                    }
                    return
                }
                else -> {
                }
            }

            // A method not yet in the map defaults to the full cap.
            if (needPay == null) {
                needPay = max
            }

            ActivityNavigator.startAmountInput(this, payMethod, needPay, max)
            return
        }

        // Member-only methods need a logged-in member; payMode records which one (0 balance, 1
        // points) before member details open.
        when (payMethod.code) {
            2, 10 -> {
                if (sellingData!!.loginMember == null) {
                    payMode = if (payMethod.code == 2) {
                        0
                    } else {
                        1
                    }
                    openLoginMemberDetail()
                    return
                }
            }
        }

        // A shopping card must cover the whole rounded amount.
        if (customerData.shoppingCardCost != null) {
            if (customerData.equivalentShoppingCardMoney.compareTo(roundingAmount) < 0) {
                showToastText(getString(R.string.shopping_card_amount_insufficient))
                return
            }
        }

        if (payMethod.code == -999999999 || payMethod.code == 11 || payMethod.code == 13) {
            ActivityNavigator.startPayConfirm(this, payMethod, discountAmount, false)
            return
        }

        // Amount input for this method starts at, and is capped by, the full discountAmount.
        if (payMethod.code == 1) {
            ActivityNavigator.startAmountInput(this, payMethod, discountAmount, discountAmount)
            return
        }

        if (payMethod.code == 10) {
            val point = sellingData!!.loginMember.point
            if (point.compareTo(BigDecimal.ZERO) > 0) {
                val pointExchange = sellingData!!.discountResult.discountOptimization
                val realResult = pointExchange.resolveResult()
                val points = realResult.appliedMoneyFromCustomerPoint
                // Points must cover the whole amount; otherwise the toast suggests a combined
                // payment.
                if (points.compareTo(discountAmount) < 0) {
                    showToastText(getString(R.string.point_not_enough_choose_combine_pay, MoneyFormatter.format(points)))
                    return
                } else {
                    // Paying fully by points turns off the member discount and booking discount.
                    customerData.setMemberDiscountEnabled(false)
                    sellingData!!.bookingDiscount = BigDecimal.ZERO
                    sellingData!!.payPoint = realResult.appliedCustomerPoint
                    sellingData!!.usePointEx = 1
                    payMode = 1
                    syncPayment()
                    return
                }
            } else {
                showToast(R.string.point_not_enough)
                return
            }
        }

        if (payMethod.code == 2) {
            handleDiscountPayment(isForced)
            return
        }

        // Any other method takes the full discountAmount.
        payMethodAmounts[payMethod] = discountAmount

        refreshPayData()
    }

    fun payInfoClear(view: View?) {
        // A tag that is not a CheckoutDiscountItem leaves item null, and nothing is cleared.
        val item = view?.tag as? CheckoutDiscountItem
        when (item?.type) {
            0 -> {
                when (item?.discountType) {
                    DiscountType.ENTIRE_DISCOUNT -> {
                        discount = MoneyFormatter.NO_DISCOUNT
                        sellingData!!.entireDiscount = discount
                        sellingData!!.balance = null
                        syncPayment()
                    }
                    else -> {
                        if (item?.couponUid != 0L) {
                            val removeCoupon = promotionCoupons
                                    .firstOrNull { coupon -> coupon.promotionCoupon.uid == item?.couponUid }

                            // The order's coupon is removed only when the local list actually held
                            // it.
                            if (promotionCoupons.remove(removeCoupon)) {
                                sellingData!!.promotionCoupons.remove(sellingData!!.promotionCoupons.firstOrNull { coupon -> coupon.promotionCoupon.uid == item?.couponUid })

                                syncPayment()
                            }
                        }
                    }
                }
            }
            2 -> {
                customerData.setPointUsed(0F)
                sellingData!!.pointAmount = BigDecimal.ZERO
                sellingData!!.payPoint = BigDecimal.ZERO
                sellingData!!.usePointEx = 0

                // The member discount comes back only when no point exchange is active.
                if (!isPointExchanged) {
                    customerData.setMemberDiscountEnabled(true)
                    sellingData!!.bookingDiscount = BigDecimal.ZERO
                }

                syncPayment()
            }
            3 -> {
                // Every matching path returns right after the removal, so the loop never continues
                // over the changed map.
                for ((key) in payMethodAmounts) {
                    if (key.code == item?.index) {
                        if (key.isOnlinePay) {
                            payData.localOrderNo = null
                            payData.externalOrderNo = null
                        }
                        payMethodAmounts.remove(key)

                        // This early return skips the shopping-card reset below.
                        if (!isPointExchanged && !extData.isPointPayDisabled) {
                            if (!extData.isBalancePayDisabled) {
                                customerData.setMemberDiscountEnabled(true)
                                sellingData!!.bookingDiscount = BigDecimal.ZERO
                                syncPayment()
                                return
                            }
                        }

                        if (key.code == 19) {
                            customerData.shoppingCardCost = null
                            sellingData!!.shoppingCard = null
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
}
