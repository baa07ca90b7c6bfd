package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.log.Logger
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyFormatter
import cn.valririo.www.vo.SdkCustomerPayMethod
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_checkout_new.*

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
  private var combinePay = false
  private var payMode = 0
  private var couponSyncPending = false

  private lateinit var customerData: CustomerData
  private lateinit var statusData: PrePayState
  private lateinit var extData: ExtData

  private var customerSelected = false

  /**
   * 还原sellingData
   */
  private fun resetSellingData() {
    CheckoutState.sellingData!!.entireDiscount = MoneyFormatter.DEFAULT_ENTIRE_DISCOUNT
    CheckoutState.sellingData!!.pointAmount = BigDecimal.ZERO
    CheckoutState.sellingData!!.payPoint = BigDecimal.ZERO
    CheckoutState.sellingData!!.balance = null
    customerData.selectShoppingCardCost(null)
    CheckoutState.sellingData!!.shoppingCard = null

    // The price mode is only reset when a member is logged in.
    if (CheckoutState.sellingData!!.loginMember != null) {
      customerData.setPriceMode(customerData.getDefaultPriceMode())
      customerData.setPriceModeChanged(true)
    }
    couponSyncPending = false
    syncPayment()
  }

  private var payMethods: List<SdkCustomerPayMethod> = ArrayList()
  private var selectedPayMethod: SdkCustomerPayMethod? = null

  /**
   * 支付方式点击处理
   * @param view 支付方式对应的view
   */
  fun onPayMethodClick(view: View?) {
    Logger.debug("checkout", " onPayMethodClick()")

    if (isActive && !ClickGuard.isFastDoubleClick()) {
      // The pay mode in statusData returns to 0 on every accepted click, before any branch runs.
      statusData.setPayMode(0)

      val id = view!!.id
      // Page 0 uses the view id as the index. Later pages hold 12 each, after a first page of 9
      // when combinePay is on or 12 when off. For example, with combinePay off, page 2 and id 3
      // give 12 + 12 + 3 = 27.
      val idx = if (svp.currentItem == 0) {
        id
      } else {
        (if (combinePay) 9 else 12) + (svp.currentItem - 1) * 12 + id
      }

      val payMethod = payMethods[idx]

      /**
       * 先处理会员登录
       */
      if (payMethod.code == 2 || payMethod.code == 10 || payMethod.code == 19) {
        if (CheckoutState.sellingData!!.loginMember == null) {
          // Codes 2, 10 and 19 need a logged-in member. payMode keeps 0 for code 2 and 1 for the
          // others while the login screen opens, and the click ends here.
          payMode = if (payMethod.code == 2) {
            0
          } else {
            1
          }
          openLoginMemberDetail()
          return
        }
      }

      /**
       * 先处理购物卡支付
       */
      if (payMethod.code == 19) {
        if (ListUtils.isNotEmpty(customerData.shoppingCardCostList)) {
          // A single card is applied directly, without the selection screen.
          if (customerData.shoppingCardCostList!!.size == 1) {
            customerData.selectShoppingCardCost(customerData.shoppingCardCostList!![0])
            applyShoppingCardPay()
          } else {
            ActivityNavigator.toShoppingCardSelect(this, customerData.shoppingCardCostList, customerData.getSelectedShoppingCardCost())
          }
        } else {
          showShortMessage(R.string.no_available_shopping_card)
        }
        return
      }

      /**
       * 支付方式 48：已有预付卡抵扣时清空，否则进入预付卡支付
       */
      if (payMethod.code == 48) {
        if (CheckoutState.prepaidCardCosts != null) {
          if (CheckoutState.prepaidCardCosts!!.size > 0) {
            CheckoutState.updatePrepaidCardAmount(BigDecimal.ZERO)
            CheckoutState.prepaidCardCosts!!.clear()
            syncPayment()
            return
          }
        }
        ActivityNavigator.toPrepaidCardPay(this, payMethod, real_take_tv.text.toString())
        return
      }

      /**
       * 支付方式 2：未兑换积分时使用会员价并直接选中
       */
      if (payMethod.code == 2) {
        if (!CheckoutState.isPointExchanged()) {
          customerData.setUseMemberPrice(true)
          customerSelected = true
          customerData.selectPayMethod(payMethod)
          selectedPayMethod = payMethod
          syncPayment()
          return
        }
      } else {
        /**
         * 其他支付方式：未兑换积分且 extData 的两项检查都不成立时，不使用会员价并直接选中
         */
        if (!CheckoutState.isPointExchanged() && !extData.isPaymentLocked() && !extData.isPriceLocked()) {
          customerData.setUseMemberPrice(false)

          // Without a surcharge the booking discount goes back to zero, so one from an earlier
          // method does not remain.
          if (payMethod.hasSurcharge()) {
            CheckoutState.sellingData!!.bookingDiscount = payMethod.surcharge
          } else {
            CheckoutState.sellingData!!.bookingDiscount = BigDecimal.ZERO
          }

          customerSelected = true
          selectedPayMethod = payMethod
          customerData.selectPayMethod(payMethod)
          syncPayment()
          return
        }
      }

      // Reached when points were exchanged, or for codes other than 2 when either extData check
      // holds.
      choosePayMethod(payMethod, true)
    }
  }
}
