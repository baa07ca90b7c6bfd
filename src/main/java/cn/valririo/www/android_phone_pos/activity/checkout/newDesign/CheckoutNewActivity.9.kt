package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.res.ViewIds
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppConfig
import cn.valririo.www.log.Logger
import cn.valririo.www.util.MoneyFormatter
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.CustomerPromotionCoupon
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private lateinit var extData: CheckoutExtData
    private lateinit var header: View
    private var payDataItems: MutableList<PayDataItem> = ArrayList()

    companion object

    /**
     * Rebuilds the payment summary rows from CheckoutState on every call and then refreshes the
     * remaining-amount view, so the list is cleared first to keep rows from piling up across
     * refreshes.
     */
    private fun refreshPayData() {
        Logger.debug("setPayData amount = " + CheckoutState.sellingData!!.amount)
        payDataItems.clear()
        // Set only when a pass product composite creates a new row. The matching "use pass
        // product" row is added once, after the loop.
        var passProductPayAmount: BigDecimal? = BigDecimal.ZERO
        val discountResult = CheckoutState.sellingData!!.discountResult
        if (discountResult != null) {
            val surcharge = CheckoutState.sellingData!!.discountResult?.getExtraAmount("surcharge")
            // compareTo ignores scale, so 0.00 counts as zero here, while equals would not treat
            // it that way.
            if (surcharge != null && surcharge.compareTo(BigDecimal.ZERO) != 0) {
                payDataItems.add(PayDataItem().apply {
                    // The label follows the sign. A positive amount is a surcharge, a negative one
                    // is a reduction, and the amount keeps its sign.
                    name = if (surcharge > BigDecimal.ZERO) "\u652f\u4ed8\u9644\u52a0\u8d39" else "\u652f\u4ed8\u4f18\u60e0"
                    amount = surcharge
                    type = 5
                })
            }
            // Called before the composite loop, which looks up coupons in
            // CheckoutState.promotionCoupons.
            loadPromotionCoupons()
            val itemDiscounts = discountResult.basketItemDiscounts
            if (!itemDiscounts.isNullOrEmpty()) {
                for (itemDiscount in itemDiscounts) {
                    if (!itemDiscount.discountComposites.isNullOrEmpty()) {
                        composites@ for (discountComposite in itemDiscount.discountComposites) {
                            // Composites whose discount equals NO_DISCOUNT produce no row.
                            if (discountComposite != null && discountComposite.discount.compareTo(MoneyFormatter.NO_DISCOUNT) != 0) {
                                val promotionCoupon: CustomerPromotionCoupon? =
                                    if (discountComposite.discountCompositeGroup.discountModel.promotionRuleConfiguration.promotionCoupon.uid != 0L) {
                                        CheckoutState.promotionCoupons.firstOrNull {
                                            it.promotionCouponUid == discountComposite.discountCompositeGroup.discountModel.promotionRuleConfiguration.promotionCoupon.uid
                                        }
                                    } else {
                                        null
                                    }
                                // Discounts of the same type and coupon are summed into one row
                                val existing = payDataItems.firstOrNull {
                                    it.type == 0 && it.discountType == discountComposite.discountType &&
                                            if (promotionCoupon != null) {
                                                it.couponUid == promotionCoupon.promotionCoupon.uid
                                            } else {
                                                it.couponUid == 0L
                                            }
                                }
                                if (existing != null) {
                                    // Discounts are stored as negative amounts, so adding more
                                    // discount subtracts.
                                    existing.amount = existing.amount - discountComposite.discountPrice * itemDiscount.quantity
                                } else {
                                    val payDataItem = PayDataItem().apply {
                                        info = MoneyFormatter.format(discountComposite.discount) + "%"
                                        amount = -discountComposite.discountPrice * itemDiscount.quantity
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
                                            if (AppConfig.customerDiscountOnly) {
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
                                            // Uses the same type rule as the point money row
                                            // further below.
                                            payDataItem.type = if (extData.isWholesaleMode()) 6 else 2
                                        }
                                        DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT -> {
                                            payDataItem.name = getString(R.string.promotion_pass_product)
                                            passProductPayAmount = CheckoutState.sellingData!!.passProductAmount
                                        }
                                        else -> {
                                        }
                                    }
                                    payDataItems.add(payDataItem)
                                }
                            }
                        }
                    }
                }
            }
        }
        if (passProductPayAmount != null && passProductPayAmount > BigDecimal.ZERO) {
            payDataItems.add(PayDataItem().apply {
                name = getString(R.string.use_pass_product)
                amount = -passProductPayAmount
                type = 4
            })
        }
        // The null check has to come before the comparison, because comparing a null BigDecimal
        // would throw.
        if (CheckoutState.sellingData!!.usedCustomerPoint != null
            && CheckoutState.sellingData!!.usedCustomerPoint > BigDecimal.ZERO
        ) {
            // No separate point row when points were already used to redeem a product
            if (payDataItems.firstOrNull { it.discountType == DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT } == null) {
                payDataItems.add(PayDataItem().apply {
                    name = getString(R.string.customer_point_exchange_money_discount)
                    info = getString(
                        R.string.customer_point_used,
                        MoneyFormatter.format(CheckoutState.sellingData!!.usedCustomerPoint)
                    )
                    amount = -CheckoutState.sellingData!!.appliedMoneyFromCustomerPoint
                    type = if (extData.isWholesaleMode()) 6 else 2
                })
            }
        }
        if (CheckoutState.sellingData!!.prepayPayment != null) {
            payDataItems.add(PayDataItem().apply {
                name = getString(R.string.prepay_amount)
                amount = -CheckoutState.sellingData!!.prepayPayment.amount
                type = 7
            })
        }
        // Each payment method becomes a negative row, and its code is kept as the row index.
        for (payItem in CheckoutState.payMethodAmounts) {
            payDataItems.add(PayDataItem().apply {
                name = payItem.key.showName ?: payItem.key.displayName
                info = ""
                amount = -payItem.value
                type = 3
                index = payItem.key.code
            })
        }
        if (payDataItems.isNotEmpty()) {
            (getCachedView(ViewIds.summary_board_ll) as LinearLayout).setBackgroundColor(AndroidUtil.getColor(R.color.white))
            if (extData.isPayMethodHidden() || extData.isWholesaleMode()) {
                // In hidden pay method or wholesale mode the header shows the discount amount.
                // Otherwise it shows the original product amount.
                header.findViewById<TextView>(ViewIds.result_tv).text = MoneyFormatter.format(CheckoutState.discountAmount)
            } else {
                header.findViewById<TextView>(ViewIds.result_tv).text = MoneyFormatter.format(CheckoutState.originalProductAmount)
            }
            getCachedView(ViewIds.result_ll_dv).visibility = View.VISIBLE
            // Refreshes run repeatedly, so the header is added only when none is attached yet.
            // Otherwise it would be added again on each call.
            if ((getCachedView(ViewIds.pay_data_sls) as StaticListView).headerViewsCount == 0) {
                (getCachedView(ViewIds.pay_data_sls) as StaticListView).addHeaderView(header)
            }
            (getCachedView(ViewIds.pay_data_sls) as StaticListView).adapter = PayDataAdapter(this, payDataItems)
            (getCachedView(ViewIds.sv) as ScrollView).post {
                (getCachedView(ViewIds.sv) as ScrollView).fullScroll(View.FOCUS_DOWN)
            }
        } else {
            (getCachedView(ViewIds.summary_board_ll) as LinearLayout).background =
                resources.getDrawable(R.drawable.checkout_card_ll_bg)
            // With no rows, the header is removed and the adapter is dropped, so the list shows
            // nothing.
            getCachedView(ViewIds.result_ll_dv).visibility = View.GONE
            (getCachedView(ViewIds.pay_data_sls) as StaticListView).removeHeaderView(header)
            (getCachedView(ViewIds.pay_data_sls) as StaticListView).adapter = null
        }
        // Remaining amount is the real take minus every payment method amount. For example, a real
        // take of 100.00 with payments of 60.00 and 50.00 shows -10.00, and the payment counts as
        // finished.
        val realTake = CheckoutState.realTakeAmount
        var payAmount = BigDecimal.ZERO
        for (payItem in CheckoutState.payMethodAmounts) {
            payAmount += payItem.value
        }
        (getCachedView(ViewIds.real_take_tv) as TextView).text = MoneyFormatter.format(realTake - payAmount)
        // Uses >= so an exact payment or an overpayment both count as finished.
        if (payAmount >= realTake) {
            showPaymentFinish(payAmount, realTake)
        } else {
            showSummaryBoard(realTake)
        }
    }

}
