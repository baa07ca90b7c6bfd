package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent

import app.cart.HangReceiptHelper

import app.log.Logger

import app.checkout.sale.SellingManager

import app.util.ListUtils

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule
import cn.garravan.valririo.sync.entity.SyncUserTicketTag
import cn.valririo.www.app.RamState
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketDeliveryType

import java.math.BigDecimal

/**
 * Checkout extras wrapper. With a null intent, readIntentExtras changes nothing and every field
 * keeps its default.
 */
class CheckoutIntentData(private val intent: Intent?) {
    // 外卖
    var isFromTakeout = false
        private set
    var webOrderNo: String? = null
        private set
    var sourceRemark: String? = null
        private set
    var reservationTime: String? = null
        private set
    /**
     * Stays 0 until readIntentExtras runs. After an intent is read, a missing extra gives 1
     * instead.
     */
    var stockFlowType = 0
        private set
    var warehouseUserName: String? = null
        private set
    var warehouseUserId: Long = 0
        private set
    var orderSource: String? = null
        private set
    var shippingFee: BigDecimal? = null
        private set
    var deliveryType: SdkTicketDeliveryType? =
        SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()
        private set

    // 积分兑换
    var isFromPointExchange = false
        private set
    var usedExchangeRule: SyncCustomerPointExchangeRule? = null
        private set

    val ticketTags = ArrayList<SyncUserTicketTag>()
    val tables = ArrayList<SdkRestaurantTable>()
    var markNo: String? = null
        private set
    /**
     * Unlike the other fields, this has a public setter. The class itself never assigns it.
     */
    var pendingAmount: BigDecimal? = null

    var selectedIds: List<Long?>? = null
        private set

    /**
     * WeChat coupon amount reported by the last online pay result; payments that must deduct the
     * WeChat coupon carry it. Null until an online payment answers.
     */
    var couponFee: BigDecimal? = null

    // Switches a launcher may put in the intent; all off when absent.
    private var paymentLocked = false
    private var priceLocked = false
    private var payMethodHidden = false
    var isPointPayDisabled = false
        private set
    var isBalancePayDisabled = false
        private set
    var isSkipSync = false
        private set
    var isOffline = false
        private set

    /** Extra text the launcher wants stored with the ticket; null when absent. */
    var extraInfo: String? = null
        private set

    /**
     * Uids of parked (hang) orders to delete before checkout goes on; deleted one by one, each
     * success removing the head. Empty when the launcher gave none.
     */
    val hangOrderUids = ArrayList<Long>()

    /** Set once the checkout screen has finished initialising its data. */
    var isDataInited = false
        private set

    /** The payment method may not be changed (member price stays as it is). */
    fun isPaymentLocked() = paymentLocked

    /** The price may not be changed (member price stays as it is). */
    fun isPriceLocked() = priceLocked

    /** The pay methods are not shown. */
    fun isPayMethodHidden() = payMethodHidden

    fun getHangOrderIds(): MutableList<Long> = hangOrderUids

    /**
     * Called by the checkout screen at the end of its data initialisation (ticket tags checked).
     */
    fun onDataInited() {
        isDataInited = true
        Logger.debug("CheckoutIntentData inited: paymentLocked=$paymentLocked, priceLocked=$priceLocked, " +
                "payMethodHidden=$payMethodHidden, skipSync=$isSkipSync, offline=$isOffline, " +
                "hangOrderUids=$hangOrderUids")
    }

    /**
     * Reads tables from RamState.sessionData. copyTables reads from CheckoutSellingState instead.
     */
    fun loadSelectedIds() {
        selectedIds = HangReceiptHelper.getSelectedIds(RamState.sessionData.saleData.restaurantTables)
    }

    fun loadMarkNo() {
        this.markNo = SellingManager.getMarkNo()
    }

    fun readIntentExtras() {
        if (intent != null) {
            isFromTakeout = intent.getBooleanExtra("isFromTakeout", false)
            webOrderNo = intent.getStringExtra("webOrderNo")
            sourceRemark = intent.getStringExtra("sourceRemark")
            this.reservationTime = intent.getStringExtra("webReservationTime")
            this.stockFlowType = intent.getIntExtra("stockFlowType", 1)
            this.warehouseUserName = intent.getStringExtra("warehouseUserName")
            this.warehouseUserId = intent.getLongExtra("warehouseUserId", 0)
            this.orderSource = intent.getStringExtra("orderSource")
            val shippingFee = intent.getSerializableExtra("shippingFee")
            // as? gives null for a missing extra or one of another type, rather than throwing.
            this.shippingFee = shippingFee as? BigDecimal
            val deliveryType = intent.getSerializableExtra("webDeliveryType")
            // Only a real SdkTicketDeliveryType replaces the NULL-enum default. Anything else
            // keeps it.
            if (deliveryType is SdkTicketDeliveryType) {
                this.deliveryType = deliveryType
            }
            this.isFromPointExchange = intent.getBooleanExtra("isFromPointEx", false)
            val rule = intent.getSerializableExtra("usedExchangeRule")
            this.usedExchangeRule = rule as? SyncCustomerPointExchangeRule
            this.paymentLocked = intent.getBooleanExtra("isPaymentLocked", false)
            this.priceLocked = intent.getBooleanExtra("isPriceLocked", false)
            this.payMethodHidden = intent.getBooleanExtra("isPayMethodHidden", false)
            this.isPointPayDisabled = intent.getBooleanExtra("isPointPayDisabled", false)
            this.isBalancePayDisabled = intent.getBooleanExtra("isBalancePayDisabled", false)
            this.isSkipSync = intent.getBooleanExtra("isSkipSync", false)
            this.isOffline = intent.getBooleanExtra("isOffline", false)
            this.extraInfo = intent.getStringExtra("extraInfo")
            hangOrderUids.clear()
            intent.getLongArrayExtra("hangOrderUids")?.let { hangOrderUids.addAll(it.toList()) }
        }
    }

    /**
     * Clears first, so repeated calls never duplicate tables. Clones keep edits to tables apart
     * from the selling data. If a clone fails, the shared instance is added instead. Selling data
     * must be non-null here, or !! throws.
     */
    fun copyTables() {
        tables.clear()
        if (ListUtils.isNotEmpty(CheckoutSellingState.getSellingData()!!.restaurantTables)) {
            for (table in CheckoutSellingState.getSellingData()!!.restaurantTables) {
                try {
                    tables.add(table.clone() as SdkRestaurantTable)
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                    tables.add(table)
                }
            }
        }
    }
}
