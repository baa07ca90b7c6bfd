/*
 * Holds the state of one checkout as a singleton. Most amounts, discounts, pay-method totals,
 * coupons and limits are properties whose getters and setters go straight to CheckoutSellingState,
 * while flags such as changeEnabled, roundingAmount and the product and payment lists are plain
 * fields kept here. reset() puts both kinds back to their starting values and needs sellingData to
 * be set already. applyEntireDiscount needs sellingData as well, and assignPreTicketUid needs
 * preTicket. applyEntireDiscount writes the validated discount back through CheckoutSellingState
 * and copies it into the sale state.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.text.TextUtils
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import app.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkThirdPartyPayment
import cn.valririo.www.order.OrderHelper
import app.checkout.sale.SaleState
import app.checkout.sale.SellingManager
import cn.valririo.www.selling.TicketUtil
import app.util.DeviceUtil
import app.util.NumberUtils
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.PrepaidCardCost
import cn.valririo.www.vo.SdkCustomerPayMethod
import java.math.BigDecimal
import java.util.LinkedHashMap

/**
 * 结账状态
 *
 */
object CheckoutState {

    /**
     * 订单数据
     */
    // The values shared with the Java screens live in CheckoutSellingState, so both names see one
    // checkout.
    var sellingData: SaleState?
        get() = CheckoutSellingState.getSellingData()
        set(value) = CheckoutSellingState.setSellingData(value)
    /**
     * Backed by CheckoutSellingState's ticket info; assignPreTicketUid dereferences it with !!, so
     * it must be set before that call.
     */
    var preTicket: SellingManager?
        get() = CheckoutSellingState.getTicketInfo()
        set(value) = CheckoutSellingState.setTicketInfo(value)

    /**
     * 折扣计算结束标记
     */
    var discountSet = false

    /**
     * 不可优惠金额
     */
    var cannotDiscountAmount: BigDecimal
        get() = CheckoutSellingState.getCannotDiscountAmount()
        set(value) = CheckoutSellingState.setCannotDiscountAmount(value)

    /**
     * 可优惠金额
     */
    var canDiscountAmount: BigDecimal
        get() = CheckoutSellingState.getCanDiscountAmount()
        set(value) = CheckoutSellingState.setCanDiscountAmount(value)

    /**
     * 原始金额
     */
    var originalAmount: BigDecimal
        get() = CheckoutSellingState.originalAmount
        set(value) {
            CheckoutSellingState.originalAmount = value
        }

    /**
     * 支付法订单金额(产品总金额)
     */
    lateinit var productAmount: BigDecimal

    /**
     * 支付法折扣
     */
    var discount: BigDecimal
        get() = CheckoutSellingState.getCurrentDiscount()
        set(value) = CheckoutSellingState.setCurrentDiscount(value)

    /**
     * 折扣金额
     */
    var discountAmount: BigDecimal
        get() = CheckoutSellingState.discountAmount
        set(value) {
            CheckoutSellingState.discountAmount = value
        }

    /**
     * 原订单金额
     */
    lateinit var originalProductAmount: BigDecimal

    /**
     * 所有支付方式金额
     */
    var payMethodAmounts: LinkedHashMap<SdkCustomerPayMethod, BigDecimal>
        get() = CheckoutSellingState.getPayMethodAmounts()
        set(value) = CheckoutSellingState.setPayMethodAmounts(value)

    /**
     * 代金劵
     */
    var promotionCoupons: MutableList<CustomerPromotionCoupon>
        get() = CheckoutSellingState.getPromotionCoupons()
        set(value) = CheckoutSellingState.setPromotionCoupons(value)

    /**
     * 舍入金额
     */
    var roundingAmount = BigDecimal.ZERO

    /**
     * reset() sets changeEnabled, allowDiscount, allowCoupon, skipChecks, repeatPayEnabled and
     * ignoreDiscount back to these same starting values, so an initializer changed here must be
     * matched there.
     */
    var changeEnabled = true

    var allowDiscount = false

    var allowCoupon = false

    var skipChecks = false

    /**
     * 是否可以支付代付
     */
    var repeatPayEnabled = !AppSettings.repeatPayDisabled

    var ignoreDiscount = true

    /**
     * 收银员最低折扣
     */
    var lowestDiscount: Int?
        get() = CheckoutSellingState.getLowestDiscount()
        set(value) = CheckoutSellingState.setLowestDiscount(value)

    /**
     * 收银员最低价
     */
    var lowestPrice: BigDecimal?
        get() = CheckoutSellingState.getLowestPrice()
        set(value) = CheckoutSellingState.setLowestPrice(value)

    /**
     * 当前支付方式
     */
    var customerPayMethod: SdkCustomerPayMethod? = null

    /**
     * 标记线上支付支付金额
     */
    var onlinePayAmount = BigDecimal.ZERO

    var products: MutableList<Product>? = null
    var thirdPartyPayments: List<SdkThirdPartyPayment>? = null
    var paymentData: TicketUtil? = null
    var cashPaymentDone = false
    var couponApplied = false
    /**
     * Unlike the plain fields around it, this flag is stored in CheckoutSellingState's
     * reward-applied value, so reset() clears it there.
     */
    var pointExchanged: Boolean
        get() = CheckoutSellingState.isRewardApplied()
        set(value) = CheckoutSellingState.setRewardApplied(value)
    var prepaidCardCosts: MutableList<PrepaidCardCost>? = null

    var paidAmountLimit = BigDecimal.ZERO

    /**
     * 重置数据
     */
    fun reset() {
        discountSet = false
        cannotDiscountAmount = BigDecimal.ZERO
        canDiscountAmount = BigDecimal.ZERO
        originalAmount = BigDecimal.ZERO
        // Assigning here also initializes the lateinit productAmount; reading it before the first
        // reset or another assignment throws UninitializedPropertyAccessException.
        productAmount = BigDecimal.ZERO
        discount = NumberUtils.DEFAULT_DISCOUNT
        // If sellingData is null this !! throws, leaving the fields set above already reset and
        // those below unchanged.
        sellingData!!.entirePrice = null
        sellingData!!.surchargeAmount = BigDecimal.ZERO
        discountAmount = BigDecimal.ZERO
        // A new LinkedHashMap drops every recorded pay-method amount; the map type keeps methods
        // in the order they are added.
        payMethodAmounts = LinkedHashMap()
        roundingAmount = BigDecimal.ZERO
        changeEnabled = true
        allowDiscount = false
        allowCoupon = false
        skipChecks = false
        repeatPayEnabled = !AppSettings.repeatPayDisabled
        ignoreDiscount = true
        lowestDiscount = null
        lowestPrice = null
        customerPayMethod = null
        onlinePayAmount = BigDecimal.ZERO
        products = null
        thirdPartyPayments = null
        cashPaymentDone = false
        couponApplied = false
        pointExchanged = false
        prepaidCardCosts = null
    }

    /**
     * 设置预打印标记
     */
    fun assignPreTicketUid(preTicketUid: String?) {
        // TextUtils.isEmpty is true for both null and an empty string, and either way a fresh
        // ticket uid from NumberUtils.newTicketUid becomes the external order id; otherwise
        // OrderHelper derives it from the given uid.
        if (!TextUtils.isEmpty(preTicketUid)) {
            this.preTicket!!.externalOrderId = OrderHelper.getWebOrderTicketUid(preTicketUid)
        } else {
            this.preTicket!!.externalOrderId = NumberUtils.newTicketUid()
        }
        Logger.info(
            "onCreateView preTicketUid = " +
                    RamState.sessionData.externalOrderId
        )
    }

    /**
     * 应用全单折扣
     */
    fun applyEntireDiscount(targetDiscount: BigDecimal) {
        // The validated discount is stored through CheckoutSellingState, and the next lines read
        // it back via the getter, so sellingData.defaultAmount gets the validated value, not the
        // raw targetDiscount; entirePrice is cleared and payPoint zeroed at the same time.
        this.discount = DeviceUtil.validateDiscount(targetDiscount)
        this.sellingData!!.entirePrice = null
        sellingData!!.defaultAmount = this.discount
        sellingData!!.payPoint = BigDecimal.ZERO
    }

}
