package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.invoice.InvoiceSequence
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.TicketExt
import cn.valririo.www.order.OnlinePayRequests
import cn.valririo.www.order.OrderHelper
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.selling.SaleResultCallback
import cn.valririo.www.selling.SellingData
import cn.valririo.www.service.log.LogService
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.NumUtil
import cn.valririo.www.voice.VoiceBuilder
import cn.valririo.www.voice.VoiceManager
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.ShoppingCardCost
import java.math.BigDecimal
import java.util.ArrayList

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    private lateinit var statusData: PrePayState
    private lateinit var extData: ExtData

    private fun saveAllData(payment: SdkTicketPayment?) {
        // The amount is spoken only when voice checkout is configured and enabled, isDiscountSet
        // is false, and payMode is 0. Jiao and fen are not read out.
        if (AppConfig.isCallVoiceCheckout) {
            if (ClickGuard.isVoiceEnabled()) {
                if (!CheckoutState.isDiscountSet) {
                    if (statusData.payMode == 0) {
                        VoiceManager.getInstance().speak(this, VoiceBuilder.Builder().number(NumUtil.decimal2Str(CheckoutState.discountAmount))
                                .jiaoAndFen(false).builder())
                    }
                }
            }
        }
        // 进行下单数据处理
        val size = CheckoutState.sellingData!!.resultPlus.size
        CheckoutState.products = ArrayList(size)
        for (next in CheckoutState.sellingData!!.resultPlus) {
            val deepCopy = next.deepCopy()
            // The pass-product promotion uid is set only for a pass-product sale with a logged-in
            // member.
            if (extData.isPassProductSale && CheckoutState.sellingData!!.loginMember != null) {
                deepCopy.promotionPassProductUid = OrderHelper.getPromotionPassUid(deepCopy.sdkProduct.uid)
            }
            CheckoutState.products!!.add(deepCopy)
        }
        LogService.getInstance().writeLog("CheckOutNewActivity saveAllDataThread copyResultProducts size =" + CheckoutState.products!!.size)
        // The rest runs off the UI thread. Dialog work is posted back through runOnUiThread.
        Thread(Runnable {
            val text = findViewById<TextView>(R.id.real_take_tv).text.toString()
            val realTake = NumUtil.str2Decimal(text)
            // The shown figure is negated, so a real-take text of "-5.00" gives totalPayAmount
            // 5.00, and 5.00 with "-5" becomes -5.
            val totalPayAmount = realTake.negate()
            // Any prepaid payment goes in first, ahead of the per-method entries or the passed
            // payment.
            val payMethodList = ArrayList<SdkTicketPayment>(2)
            if (CheckoutState.preTicket!!.hasPrepaid && CheckoutState.preTicket!!.sellingData.prepaidPayment != null) {
                payMethodList.add(CheckoutState.preTicket!!.sellingData.prepaidPayment)
            }
            // With a passed payment, that payment is used alone, apart from any prepaid entry.
            // Otherwise one entry is built per pay method in payMethodAmounts.
            if (payment == null) {
                for (entry in CheckoutState.payMethodAmounts.entries) {
                    val index = entry.key
                    val sdkTicketPayment = SdkTicketPayment()
                    sdkTicketPayment.payMethod = index.apiName
                    sdkTicketPayment.name = index.name
                    // On a WPOS-MINI with a pay type name, every entry takes that device's code
                    // and name instead of the method's own.
                    if (Build.MODEL?.equals("WPOS-MINI") == true && getPayTypeName(this) != null) {
                        sdkTicketPayment.payMethodCode = getPayMethodCode(this)
                        sdkTicketPayment.payMethod = getPayTypeName(this)
                    } else {
                        sdkTicketPayment.payMethodCode = index.code
                    }
                    var amount = entry.value
                    index?.also { payMethod ->
                        // 支付方式编码为 1 时扣除找零
                        if (payMethod.code != null && payMethod.code.toInt() == 1) {
                            // Subtracting the negated real take deducts the change. With an entry
                            // of 100 and a real-take text of "-5.00", this payment is stored as
                            // 95.
                            amount = amount.subtract(totalPayAmount)
                        }
                    }
                    sdkTicketPayment.amount = amount

                    // 需扣减微信券时带上券额度
                    if (sdkTicketPayment.isNeedDeductWxCouponFee) {
                        sdkTicketPayment.couponFee = extData.couponFee
                    }
                    payMethodList.add(sdkTicketPayment)
                }
            } else {
                payMethodList.add(payment)
            }
            // An empty list gets the first configured pay method with a zero amount, so the ticket
            // always carries at least one payment row.
            if (payMethodList.size == 0) {
                LogService.getInstance().writeLog("没有支付的情况下默认支付方式列表的第一种支付")
                val unCheckPayMethod = RamStatic.payMethods.get(0)
                val sdkTicketPayment = SdkTicketPayment()
                sdkTicketPayment.payMethod = unCheckPayMethod.apiName
                sdkTicketPayment.name = unCheckPayMethod.name
                sdkTicketPayment.payMethodCode = unCheckPayMethod.code
                sdkTicketPayment.setAmount(BigDecimal.ZERO)
                payMethodList.add(sdkTicketPayment)
            }
            val preTicket = CheckoutState.preTicket!!
            val uid = preTicket.uid
            val originalAmount = CheckoutState.originalAmount
            val tempDiscount = CheckoutState.tempDiscount
            val discountAmount = CheckoutState.discountAmount
            CheckoutState.paymentData = SellingData(uid, originalAmount, tempDiscount, discountAmount,
                    totalPayAmount, payMethodList)
            CheckoutState.paymentData!!.setExtraInfo(extData.extraInfo)
            CheckoutState.paymentData!!.setDiscountSet(CheckoutState.isDiscountSet)
            CheckoutState.paymentData!!.setExtraFlag(false)
            CheckoutState.paymentData!!.setPrepaidCardCosts(CheckoutState.prepaidCardCosts)
            CheckoutState.paymentData!!.setProducts(CheckoutState.products)
            CheckoutState.paymentData!!.setThirdPartyPayments(CheckoutState.thirdPartyPayments)
            CheckoutState.paymentData!!.setPassProductSale(extData.isPassProductSale)
            CheckoutState.paymentData!!.webOrderNo = extData.webOrderNo
            CheckoutState.paymentData!!.reservationTime = extData.reservationTime
            // The online-pay amount is set only when exactly one payment exists; mixed payments
            // never set it.
            if (ListUtils.isNotEmpty(payMethodList) && payMethodList.size == 1) {
                // This throws if that single payment has no payMethodCode.
                val payMethodCode = payMethodList[0].payMethodCode!!
                if (OnlinePayRequests.isOnlinePay(payMethodCode)) {
                    CheckoutState.paymentData!!.setOnlinePayAmount(payMethodList[0].amount)
                }
            }
            if (CheckoutState.sellingData!!.loginMember != null) {
                var clone: SdkCustomer? = null
                try {
                    // If cloning fails, no member data is attached to the payment.
                    clone = CheckoutState.sellingData!!.loginMember.clone() as SdkCustomer
                } catch (ignored: CloneNotSupportedException) {
                    ignored.printStackTrace()
                }
                if (clone != null) {
                    val customerPointIncrementMoney = CheckoutState.sellingData!!.pointIncrementMoney.add(BigDecimal.ZERO)
                    val appliedMoneyFromPoint = CheckoutState.sellingData!!.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO)
                    CheckoutState.paymentData!!.setLoginCustomer(clone, BigDecimal.ZERO, customerPointIncrementMoney, BigDecimal.ZERO, appliedMoneyFromPoint)
                }
            }
            CheckoutState.paymentData!!.setRestaurantTables(extData.restaurantTables as List<SdkRestaurantTable>?)
            CheckoutState.paymentData!!.setGuiders(getGuiders(this))
            CheckoutState.paymentData!!.setSdkTicketDeliveryType(extData.sdkTicketDeliveryType)

            val markNo = extData.markNo
            val orderSource = extData.orderSource
            // An empty order sn is stored as "0", never as an empty mark number.
            var markNOStr = OrderHelper.buildOrderSn(markNo, orderSource, !extData.restaurantTables.isNullOrEmpty())
            Logger.log("dev", "markNOStr == $markNOStr")
            if (markNOStr == "") {
                markNOStr = "0"
            }
            CheckoutState.paymentData!!.setMarkNO(markNOStr)
            CheckoutState.paymentData!!.setTicketFlag(AppConfig.ticketFlag)
            CheckoutState.paymentData!!.setOrderFlag(CheckoutState.preTicket!!.orderFlag)
            CheckoutState.paymentData!!.setStateFlag(CheckoutState.preTicket!!.stateFlag)
            CheckoutState.paymentData!!.setModeFlag(CheckoutState.preTicket!!.modeFlag)
            prepareCustomerNote()
            // The note is the remark, two spaces, and the customer note, followed by the outer
            // customer's mobile in brackets. For example, remark "A", customer note "B" and a
            // mobile give "A  B[mobile]". Any part that is missing is left out.
            var note: String? = null
            if (!TextUtils.isEmpty(extData.remark)) {
                note = extData.remark + if (getCustomerNote(this) != null) "  " + getCustomerNote(this) else ""
            } else if (getCustomerNote(this) != null) {
                note = getCustomerNote(this)
            }
            val outerCustomer = getCustomerData(this).outerCustomer
            if (outerCustomer != null) {
                note = if (note != null) {
                    note + "[" + outerCustomer.mobile + "]"
                } else {
                    "[" + outerCustomer.mobile + "]"
                }
            }
            CheckoutState.paymentData!!.setRemark(note)
            CheckoutState.paymentData!!.setSellTicketUid(CheckoutState.preTicket!!.sellTicketUid)
            // Tax, service fee and rounding are set only when a discount result exists.
            if (CheckoutState.sellingData!!.discountResult != null) {
                CheckoutState.paymentData!!.setTaxFee(CheckoutState.sellingData!!.discountResult.taxFee)
                CheckoutState.paymentData!!.setServiceFee(CheckoutState.sellingData!!.discountResult.serviceFee)
                CheckoutState.paymentData!!.setRounding(CheckoutState.sellingData!!.discountResult.rounding)
            }
            CheckoutState.paymentData!!.setUserTicketTagUids(ArrayList(extData.userTicketTags.map { it.uid }))
            CheckoutState.paymentData!!.setPayMode(statusData.payMode)
            CheckoutState.paymentData!!.setPayable(statusData.isPayable)
            CheckoutState.paymentData!!.setPrePay(statusData.prePay)
            CheckoutState.paymentData!!.setStockFlowType(extData.stockFlowType)
            CheckoutState.paymentData!!.setWarehouseUserName(extData.warehouseUserName)
            CheckoutState.paymentData!!.setWarehouseUserId(extData.warehouseUserId)
            CheckoutState.paymentData!!.setOrderSource(extData.orderSource)
            CheckoutState.paymentData!!.setShippingFee(extData.shippingFee)
            CheckoutState.paymentData!!.setLocalOrderNo(getPayData(this).localOrderNo)
            CheckoutState.paymentData!!.setExternalOrderNo(getPayData(this).externalOrderNo)
            val shoppingCardCost = getCustomerData(this).shoppingCardCost
            if (shoppingCardCost != null) {
                val shoppingCardCosts = ArrayList<ShoppingCardCost>(1)
                shoppingCardCosts.add(shoppingCardCost)
                CheckoutState.paymentData!!.setShoppingCardCosts(shoppingCardCosts)
            }
            // The invoice sequence number is saved whenever an invoice number is present, before
            // the ticket ext is attached.
            if (getTwInvoiceNo(this) != null) {
                val twInvoiceTicketExtEntity = TicketExt()
                twInvoiceTicketExtEntity.twInvoiceNo = getTwInvoiceNo(this)
                twInvoiceTicketExtEntity.setTwInvoiceSequenceNumber(getTwInvoiceSequenceNumber(this))
                twInvoiceTicketExtEntity.setTwInvoicePeriod(getTwInvoicePeriod(this))
                twInvoiceTicketExtEntity.setTwInvoiceDatetime(getTwInvoiceDatetime(this))
                twInvoiceTicketExtEntity.twInvoiceRandomNumber = getTwInvoiceRandomNumber(this)
                twInvoiceTicketExtEntity.twInvoiceEncryptData = getTwInvoiceEncryptData(this)
                twInvoiceTicketExtEntity.twInvoiceBuyer = getTwInvoiceBuyer(this)
                twInvoiceTicketExtEntity.setIsTwInvoiceUploadSuccess(if (isTwInvoiceUploadSuccess(this)) 1 else 0)
                InvoiceSequence.save(getTwInvoiceSequenceNumber(this).toString())
                CheckoutState.paymentData!!.setTicketExt(twInvoiceTicketExtEntity)
            }
            // A point exchange requires pointExchangeRule, or the !! throws. The quantity is
            // always 1.
            if (CheckoutState.sellingData!!.isPointExchange) {
                CheckoutState.paymentData!!.setPointExchangeRuleUserId(extData.pointExchangeRule?.userId!!)
                CheckoutState.paymentData!!.setPointExchangeRuleUid(extData.pointExchangeRule?.uid!!)
                CheckoutState.paymentData!!.setPointExchangeQuantity(1)
            }
            // A pass-product sale takes reward points from sellingData. Otherwise they come from
            // the discount result, or are null when there is none.
            if (extData.isPassProductSale) {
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
            // prepare() must run after every setter above and before needCustomerPay(), which is
            // checked on the prepared data.
            CheckoutState.paymentData!!.prepare()
            // prePay was already copied into paymentData above, so resetting it here does not
            // affect this order.
            statusData.prePay = 0
            if (CheckoutState.paymentData!!.needCustomerPay()) {
                LogService.getInstance().writeLog("会员支付中")
                this@CheckoutNewActivity.runOnUiThread {
                    val dialogHolder2 = this@CheckoutNewActivity.dialogHolder
                    // The tag must match the LoadingEvent tags posted in success() and error(), or
                    // the events will not reach this dialog.
                    dialogHolder2?.loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(if (CheckoutState.isDiscountSet) R.string.refunding else R.string.paying))
                    dialogHolder2?.loadingDialog!!.show(this@CheckoutNewActivity)
                }
                CheckoutState.paymentData!!.startCustomerPay(object : SaleResultCallback {
                    override fun success() {
                        this@CheckoutNewActivity.runOnUiThread {
                            // Results are posted only while the dialog exists. Status 1 means
                            // success and 2 means failure.
                            if (dialogHolder?.loadingDialog != null) {
                                val le = LoadingEvent()
                                le.tag = tag + "waitPay"
                                le.status = 1
                                le.msg = AndroidUtil.getString(R.string.pay_success)
                                BusProvider.getInstance().post(le)
                            }
                        }
                    }

                    override fun error() {
                        this@CheckoutNewActivity.runOnUiThread {
                            if (dialogHolder?.loadingDialog != null) {
                                val le = LoadingEvent()
                                le.tag = tag + "waitPay"
                                le.status = 2
                                // When the network is down, the failure message says so instead of
                                // the generic payment failure.
                                le.msg = AndroidUtil.getString(if (NetworkUtil.isNetAvailable()) R.string.pay_fail else R.string.net_error_warning)
                                BusProvider.getInstance().post(le)
                            }
                        }
                    }
                })
            } else {
                // Without a member payment, the order is finished directly on this worker thread.
                onPaymentFinished()
            }
        }).start()
    }

    companion object
}
