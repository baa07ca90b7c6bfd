package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.text.TextUtils
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.base.BaseActivity
import android.view.View
import kotlinx.android.synthetic.main.activity_checkout_new.*

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    companion object

    private lateinit var customerData: CustomerData

    /**
     * 加载促销优惠券，并可以提示用户顾客选择的优惠券不能进行使用
     */
    private fun loadPromotionCoupons() {
        if (CheckoutState.promotionCoupons != null && CheckoutState.promotionCoupons.isNotEmpty()) {
            // 过滤出不能用的促销券
            val allowCoupons = customerData.couponHelper.filterCoupons(CheckoutState.sellingData!!.promotionCoupons)
            CheckoutState.promotionCoupons.clear()
            CheckoutState.promotionCoupons.addAll(allowCoupons)
            CheckoutState.sellingData!!.promotionCoupons.clear()
            CheckoutState.sellingData!!.promotionCoupons.addAll(allowCoupons)

            val reason = customerData.couponHelper.buildUnusedCouponReasons()
            if (!TextUtils.isEmpty(reason)) {
                // Posting defers showing the dialog until content_ll handles its queued work.
                content_ll.post {
                    // Only builds a new dialog when none exists or the previous one is no longer
                    // added, so repeated loads never stack a second reason dialog.
                    if (customerData.confirmDialog == null || !customerData.confirmDialog!!.isAdded) {
                        customerData.confirmDialog = ConfirmDialog2.newInstance(reason)
                        customerData.confirmDialog!!.setCancelable(true)
                        customerData.confirmDialog!!.show(activity)
                    }
                }
            }
        }
    }


    // Must cover the same views as enableInputs, or some stay locked.
    private fun disableInputs() {
        customer_ll.isEnabled = false
        guider_ll.isEnabled = false
        remark_ll.isEnabled = false
        discount_btn.isEnabled = false
        coupon_btn.isEnabled = false
        print_btn.isEnabled = false
        finish_btn.isEnabled = false
    }

    private fun enableInputs() {
        customer_ll.isEnabled = true
        guider_ll.isEnabled = true
        remark_ll.isEnabled = true
        discount_btn.isEnabled = true
        coupon_btn.isEnabled = true
        print_btn.isEnabled = true
        finish_btn.isEnabled = true
    }


}
