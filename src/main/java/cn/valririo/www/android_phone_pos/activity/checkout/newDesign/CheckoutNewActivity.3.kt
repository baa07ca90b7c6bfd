package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Fragment
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.AppFragmentPageAdapter
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.hangorder.CheckoutCalculator
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.selling.SellingData
import cn.valririo.www.selling.SellingManager
import cn.valririo.www.service.log.LogService
import cn.valririo.www.util.IndustryChecks
import cn.valririo.www.util.ListUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import kotlinx.android.synthetic.main.activity_checkout_new.*
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    private var hasUILoad = false

    private val fragments = mutableListOf<Fragment>()

    private var payMethods: MutableList<SdkCustomerPayMethod> = ArrayList()
    private var guiders: List<SdkGuider>? = null
    private var isNecessaryFinish = false
    private var selectedPayMethod: SdkCustomerPayMethod? = null

    /**
     * 正在合并支付
     */
    private var needCombinePay = false

    /**
     * 进入更多设置前的合并支付开关
     */
    private var lastCombinePayEnabled = false

    /**
     * 支付宝支付方式
     */
    private var alipayPayMethod: SdkCustomerPayMethod? = null

    /**
     * 在线支付 包含微信 支付宝
     */
    private var onlinePayMethod: SdkCustomerPayMethod? = null

    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData

    private fun handleDiscountPayment(requirePassword: Boolean) {
        if (CheckoutState.discountAmount > BigDecimal.ZERO) {
            val sellingData = CheckoutState.sellingData!!
            if (sellingData.loginMember != null) {
                // Guider selection takes precedence over label selection, and both stop the flow
                // here.
                if (AppConfig.guiderEnabled && ListUtils.isNotEmpty(guiders)) {
                    selectedPayMethod = payMethods.find { it.code == 2 }
                    selectGuider(1)
                    return
                }
                if (!CheckoutState.isIgnoreDiscount) {
                    selectedPayMethod = payMethods.find { it.code == 2 }
                    selectLabel(1)
                    return
                }
                val def = object : BaseDialogFragment.ActionListener {
                    override fun onQuit() {
                    }

                    override fun onCancel2() {
                        // 额度校验通过后继续支付
                        if (customerData.getCheckPayLimitPassed()) {
                            // The limit is marked confirmed before payment continues.
                            customerData.setPayLimitConfirmed(true)
                            if (CheckoutState.isPointExchanged) {
                                ActivityNavigator.startPay(
                                    this@CheckoutNewActivity, payMethods.find { it.code == 2 }, CheckoutState.discountAmount,
                                    CheckoutState.discountAmount
                                )
                                return
                            }
                            payMethods.find { it.code == 2 }?.let {
                                CheckoutState.payMethodAmounts[it] = CheckoutState.discountAmount
                                refreshPayData()
                            }
                            return
                        }
                        // A failed limit check clears the pay flags so a new payment can start.
                        resetPayState()
                    }

                    override fun onOpenSettings(intent: Intent) {
                        openCustomerList()
                    }
                }
                customerData.reset()
                // 区分折扣支付金额与其他支付方式金额
                var discountPay = BigDecimal.ZERO
                var paidPay = BigDecimal.ZERO
                for (entry in CheckoutState.payMethodAmounts.entries.iterator()) {
                    val modEntryCode = entry.key.code
                    // Code 2 amounts are assigned rather than summed, so only the last such entry
                    // counts.
                    if (modEntryCode != null && modEntryCode == 2) {
                        discountPay = entry.value
                    } else {
                        paidPay = paidPay.add(entry.value)
                    }
                }
                // If nothing is assigned to code 2 yet, it takes what the other methods leave. For
                // example, a discount of 100 with 30 already paid gives 70.
                if (discountPay.compareTo(BigDecimal.ZERO) == 0) {
                    discountPay = CheckoutState.discountAmount.subtract(paidPay)
                }

                if (customerData.checkPayLimit(this, discountPay, def, requirePassword)) {
                    if (CheckoutState.isPointExchanged) {
                        ActivityNavigator.startPay(
                            this@CheckoutNewActivity, payMethods.find { it.code == 2 }, discountPay,
                            CheckoutState.discountAmount.subtract(paidPay)
                        )
                        return
                    }
                    payMethods.find { it.code == 2 }?.let {
                        CheckoutState.payMethodAmounts[it] = CheckoutState.discountAmount
                    }
                    resumePayFlow()
                }
            }
        }
    }

    private fun resetPayState() {
        PosSettings.setFlag(false)
        AppConfig.payStarted = false
    }

    private fun loadPayMethods() {
        payMethods.clear()
        val existPayMethods = RamStatic.getPayMethods(
            CheckoutState.isDiscountSet,
            extData.isTakeout
        )

        // Reset on every load so a reload with combine pay switched off shows no combined row.
        needCombinePay = false
        if (AppConfig.combinePayEnabled) {
            alipayPayMethod = existPayMethods.find { it.code == 11 }
            val method = existPayMethods.find { it.code == 13 }
            onlinePayMethod = method

            val alipay = alipayPayMethod
            // Combine pay needs both code 11 and code 13. Both are removed and replaced by one
            // entry at index 0.
            if (alipay != null && method != null) {
                needCombinePay = true
                existPayMethods.remove(alipay)
                existPayMethods.remove(onlinePayMethod)
                val combinePayMethod = SdkCustomerPayMethod()
                combinePayMethod.code = -999999999
                combinePayMethod.name = "支付宝+微信"
                combinePayMethod.apiName = "支付宝+微信"
                combinePayMethod.enable = 1
                existPayMethods.add(0, combinePayMethod)
            } else {
                // Both fields are cleared so no half-set combine state remains.
                onlinePayMethod = null
                alipayPayMethod = onlinePayMethod
            }
        }

        // 积分支付方式插在 code 为 2 的支付方式之后
        val discountIndex = existPayMethods.indexOfFirst { it.code == 2 }
        // When no method has code 2, discountIndex is -1 and the point method is inserted at the
        // front.
        val splitIndex = discountIndex + 1
        payMethods.addAll(existPayMethods.subList(0, splitIndex))
        if (!CheckoutState.isDiscountSet && !extData.isTakeout && RamStatic.customerPointRule != null) {
            val pointRule = RamStatic.customerPointRule
            // The point method needs an enabled rule of exchange type 1, plus either a positive
            // exchange amount or no point items.
            if (pointRule.isEnabled() == 1 && pointRule.pointExchangeType == 1
                && (pointRule.pointExchangeAmount.compareTo(BigDecimal.ZERO) > 0
                        || ListUtils.isEmpty(RamStatic.pointItems))) {
                // 会员积分兑换支付方式
                val customerPointPm = SdkCustomerPayMethod()
                customerPointPm.code = 10
                customerPointPm.name = getString(R.string.hys_customer_integral)
                // 固定名字
                customerPointPm.apiName = getString(R.string.hys_customer_integral)
                customerPointPm.enable = 1
                payMethods.add(customerPointPm)
            }
        }
        payMethods.addAll(existPayMethods.subList(splitIndex, existPayMethods.size))
    }

    //region 支付页面布局适配
    private fun adjustPagerHeight(): Int {
        val rowH = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        val payMethodH = resources.getDimensionPixelOffset(R.dimen.pay_method_height_new) + rowH

        // 每行3个支付方式，最多显示4行
        var fragCount = payMethods.size / 3
        fragCount += if (payMethods.size % 3 > 0) 1 else 0
        fragCount += if (needCombinePay) 1 else 0

        if (1 <= fragCount && 4 >= fragCount) {
            // Each row is item height plus spacing, with one extra spacing at the bottom. Above 4
            // rows the pager is fixed at 4 rows and scrolls instead.
            this.svp.layoutParams.height = payMethodH * fragCount + rowH
            svp.setScrollable(false)
        } else {
            this.svp.layoutParams.height = payMethodH * 4 + rowH
            svp.setScrollable(true)
        }
        return fragCount
    }

    private fun setupPayPages(countPage: Int) {
        val spaceW = resources.getDimensionPixelOffset(R.dimen.pay_method_rv_space)
        svp.pageMargin = spaceW

        var page = 0
        // 12个
        var pageSize = if (needCombinePay) 9 else 12
        val empty = SdkCustomerPayMethod().apply { code = -999999998 }

        fragments.clear()
        while (page < payMethods.size) {
            var nextPage = page + pageSize
            val fragment: PayMethodFragment

            if (nextPage < payMethods.size) {
                val frgPayMethods = payMethods.subList(page, nextPage)
                fragment = PayMethodFragment.newInstance(ArrayList(frgPayMethods), CheckoutState.isPointExchanged)
                fragment.rowCount = 4
            } else {
                // 最后一页用占位支付方式补齐
                val payList = payMethods.subList(page, payMethods.size)
                // The padding is appended through a view of payMethods, so the list grows with it.
                // Later pages are padded to 12. A single page is padded to its row count times 3
                // minus the combined row. With combine pay and 5 methods, that is 3 rows, padded
                // to (3-1)*3 = 6.
                if (fragments.isNotEmpty()) payList.run { repeat(12 - this.size) { add(empty) } }
                else payList.run { repeat((countPage - (if (needCombinePay) 1 else 0)) * 3 - this.size) { add(empty) } }

                fragment = PayMethodFragment.newInstance(ArrayList(payList), CheckoutState.isPointExchanged)
                // Advancing by the padded length makes page reach the end of the list, so the loop
                // stops after this page.
                nextPage = page + payList.size
                // A single page uses the computed row count. Any page after the first uses 4 rows.
                fragment.rowCount = if (fragments.isEmpty()) countPage else 4
            }

            fragments.add(fragment)
            page = nextPage
            pageSize = 12
        }

        // 处理viewpager翻页小圈
        this.svp.adapter = AppFragmentPageAdapter(fragmentManager, fragments)
        this.dots_indicator.setViewPager(this.svp)
        // Posted so the discount check runs after the adapter and indicator are attached.
        this.svp.post {
            handleDiscountPayment(true)
        }
    }

    override fun onTitleLeftClick(view: View) {
        LogService.getInstance().log("CheckoutActivity onTitleLeftClick")
        if (CheckoutState.isCashPaymentDone) {
            // After the cash payment is done, the left title button does nothing unless
            // isNecessaryFinish is set.
            if (isNecessaryFinish) {
                CheckoutState.reset()
                setResult(RESULT_OK)
                finish()
            }
        } else {
            exitCheckout()
        }
    }

    override fun onTitleRightClick(view: View?) {
        if (!extData.isTakeout || CheckoutState.isCashPaymentDone) {
            lastCombinePayEnabled = AppConfig.combinePayEnabled
            ActivityNavigator.showMore(this)
        } else {
            showShortMessage(R.string.takeout_order_checkout_back_tip)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        LogService.getInstance().log("CheckoutNewActivity onKeyDown, isLoading=$isLoading, hasUILoad=$hasUILoad, SellingMrg.isCalculating = ${SellingManager.isCalculating}, keyCode=$keyCode, isPaying=${CheckoutState.isCashPaymentDone}")
        // Keys are swallowed while loading, before the UI is loaded, while calculating, or after
        // the cash payment is done.
        return if (isLoading || !hasUILoad || SellingManager.isCalculating || CheckoutState.isCashPaymentDone) {
            true
        } else {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    exitCheckout()
                    true
                }
                else -> {
                    super.onKeyDown(keyCode, event)
                }
            }
        }
    }

    private fun exitCheckout() {
        // A takeout order cannot leave checkout before the cash payment is done.
        if (extData.isTakeout && !CheckoutState.isCashPaymentDone) {
            showShortMessage(R.string.takeout_order_checkout_back_tip)
            return
        }
        // The calculation and checkout state are cleared on every exit path that gets this far.
        CheckoutCalculator.clearCalculation()
        CheckoutState.reset()
        // Wholesale returns cancelled without touching the selling data.
        if (IndustryChecks.isWholesale()) {
            setResult(RESULT_CANCELED)
            finish()
            return
        } else if (IndustryChecks.isSpecialEdition()) {
            RamStatic.sellingManager.sellingData = SellingData()
            setResult(RESULT_CANCELED)
        } else {
            val sellingManager = CheckoutState.sellingManager!!
            // An order already paid is reported as OK even when leaving from here. Otherwise the
            // selling data is reset.
            if (sellingManager.isPaid || CheckoutState.isCashPaymentDone) {
                setResult(RESULT_OK)
            } else {
                resetSellingData()
                setResult(RESULT_CANCELED)
            }
        }

        finish()
    }
    //endregion

    companion object
}
