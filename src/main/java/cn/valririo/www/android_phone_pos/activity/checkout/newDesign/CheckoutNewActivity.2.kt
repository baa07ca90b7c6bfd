package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.R as PosR
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.RamStatic
import cn.valririo.www.log.Logger
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.MoneyFormatter
import cn.valririo.www.view.StaticListView
import cn.valririo.www.vo.SdkCustomerPayMethod
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData
    private lateinit var statusData: PrePayState
    private lateinit var payData: CheckoutPayOrderBuilder

    private var remarks: String? = null

    companion object

    /**
     * 初始化各业务模块数据
     */
    private fun initData() {
        extData = ExtData(intent)
        extData.initData()
        // If either discounts or coupons are forbidden, both buttons are hidden, not just the
        // matching one.
        if (extData.isDiscountForbidden() || extData.isCouponForbidden()) {
            findViewById<Button>(PosR.id.discount_btn).visibility = View.GONE
            findViewById<Button>(PosR.id.coupon_btn).visibility = View.GONE
        }

        CheckoutState.initProductSelection(RamStatic.ProductSelection)
        // Throws if there is no pre-ticket; everything below relies on the selling data set here.
        CheckoutState.setSellingData(CheckoutState.getPreTicket()!!.sellingData)
        remarks = CheckoutState.getSellingData()!!.remark
        // The discount-set flag is true only for pre-tickets whose order type is 2.
        CheckoutState.setDiscountSet(CheckoutState.getPreTicket()!!.orderType == 2)
        CheckoutState.assignPreTicketUid(extData.webOrderNo)

        Logger.debug("onCreateView preTicketUid = ${CheckoutState.getPreTicket()!!.preTicketUid}")

        extData.initOrderInfo()
        extData.initTicketInfo()

        customerData = CustomerData()
        initCustomerData()
        extData.initExtraInfo()

        Logger.debug("initData maxPoint = ${customerData.getMaxPoint()}")

        statusData = PrePayState()
        CheckoutState.setPayMethodIndex(RamStatic.cashierData.loginCashier.lowestDiscount)
        CheckoutState.setLastPayAmount(RamStatic.cashierData.loginCashier.lowestPrice)
        payData = CheckoutPayOrderBuilder()
        payData.calculateDiscountAmount()

        // The total is reset to zero before summing, so running init again does not add to an old
        // total. An empty item list leaves it at zero.
        var originalProductAmount = BigDecimal.ZERO
        CheckoutState.setOriginalProductAmount(originalProductAmount)
        for (sellingItem in CheckoutState.getSellingData()!!.resultPlus) {
            originalProductAmount = CheckoutState.getOriginalProductAmount().add(sellingItem.originalAmount)
            CheckoutState.setOriginalProductAmount(originalProductAmount)
        }
        CheckoutState.setOriginalAmount(CheckoutState.getSellingData()!!.amount.add(BigDecimal.ZERO))
        CheckoutState.setDiscountAmount(CheckoutState.getSellingData()!!.amount.add(BigDecimal.ZERO))
        // Runs after the discount amount is set to the sale amount, so the rounding amount taken
        // next holds whatever value this call leaves.
        payData.roundDiscountAmount()
        CheckoutState.setRoundingAmount(CheckoutState.getDiscountAmount().add(BigDecimal.ZERO))
        CheckoutState.setDiscount(MoneyFormatter.DEFAULT_DISCOUNT)

        findViewById<StaticListView>(PosR.id.pay_data_sls).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Clicks that come too fast are ignored.
                if (ClickGuard.isFastClick()) {
                    return
                }
                // Position 0 maps to no pay item; pay items are read at position - 1.
                if (position > 0) {
                    when (getPayItems()[position - 1].type) {
                        0 -> {
                            if (getPayItems()[position - 1].couponUid != 0L) {
                                ActivityNavigator.startDiscountSelect(this@CheckoutNewActivity, false, null)
                            } else {
                                if (getPayItems()[position - 1].discountType == DiscountType.ENTIRE_DISCOUNT) {
                                    ActivityNavigator.startEntireDiscount(this@CheckoutNewActivity, CheckoutState.getDiscount())
                                }
                            }
                        }

                        1 -> {
                            ActivityNavigator.startDiscountSelect(this@CheckoutNewActivity, false, null)
                        }

                        2 -> {
                            // Types 2 and 3 can be changed only when isPointExchanged is true;
                            // otherwise a message is shown.
                            if (!CheckoutState.isPointExchanged()) {
                                showShortMessage(R.string.single_pay_can_not_mdf)
                            } else {
                                ActivityNavigator.startPointExchange(this@CheckoutNewActivity, customerData.getCustomerPoint(),
                                        customerData.getMaxPoint(),
                                        CheckoutState.getDiscountAmount())
                            }
                        }

                        3 -> {
                            if (!CheckoutState.isPointExchanged()) {
                                showShortMessage(R.string.single_pay_can_not_mdf)
                            } else {
                                var payMethod: SdkCustomerPayMethod? = null
                                // The first pay method whose non-null code equals the item index
                                // is used. If none matches, a payment error is shown.
                                for (i in payMethods) {
                                    if (i.code != null && i.code == getPayItems()[position - 1].index) {
                                        payMethod = i
                                        break
                                    }
                                }
                                if (payMethod != null) {
                                    var otherPayAmount = BigDecimal.ZERO
                                    // 其他支付方式
                                    for (item in CheckoutState.getPayMethodAmounts()) {
                                        // 非本次选择支付方式
                                        if (item.key.code != payMethod.code) {
                                            otherPayAmount = otherPayAmount.add(item.value)
                                        }
                                    }
                                    // 剩余金额
                                    var amount = CheckoutState.getDiscountAmount().subtract(otherPayAmount)
                                    // 支付方式 19 不超过会员可抵扣的购物卡金额
                                    if (payMethod.code == 19 && customerData.equivalentShoppingCardMoney.compareTo(amount) < 0) {
                                        amount = customerData.equivalentShoppingCardMoney
                                    }
                                    // The sign is flipped, e.g. -20.00 becomes 20.00.
                                    val total = getPayItems()[position - 1].total.negate()
                                    ActivityNavigator.startPayMethodInput(this@CheckoutNewActivity, payMethod, total, amount)
                                } else {
                                    showMessage(getString(R.string.payment_error))
                                }
                            }
                        }
                    }
                }
            }
        })
        // Runs before onDataInited, so the ignore-discount flag is already set when that call
        // runs.
        checkRequiredTicketTags()
        extData.onDataInited()
    }

    /**
     * 检查必填的单据标签组是否都已选择标签
     */
    private fun checkRequiredTicketTags() {
        // Starts as true. It becomes false at the first required group that has tags defined but
        // none selected. Groups with no tags are skipped, and no groups leaves it true.
        CheckoutState.setIgnoreDiscount(true)
        for (ticketTagGroup in RamStatic.userTicketTagGroups) {
            // isRequired is a Short, so it is compared with 1 as a Short.
            if (ticketTagGroup.isRequired == 1.toShort()) {
                val groupTag = RamStatic.userTicketTags.firstOrNull { it.groupUid == ticketTagGroup.uid }
                if (groupTag != null) {
                    val selectedTag = extData.getSelectedTicketTags().firstOrNull { it.groupUid == ticketTagGroup.uid }
                    if (selectedTag == null) {
                        CheckoutState.setIgnoreDiscount(false)
                        return
                    }
                }
            }
        }
    }
}
