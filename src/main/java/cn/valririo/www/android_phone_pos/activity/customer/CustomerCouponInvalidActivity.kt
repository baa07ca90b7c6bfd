/*
 * Shows coupons that cannot be used in two read-only lists, taking both lists from static getters
 * on CustomerCouponSelectActivity, so that screen must have filled them before this one opens.
 * Pending coupons are shown with the INVALID status and the invalidTv label, excluded coupons with
 * EXPIRED and the expiredTv label. Each list gets an adapter only when it has items, and a divider
 * appears only when both do. Tapping a row opens the coupon detail screen with that row's status.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.os.Bundle
import android.view.View
import android.widget.ListView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.mo.CustomerCouponStatus
import app.customer.CustomerHelper
import app.util.ListUtils
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.vo.CustomerPromotionCoupon
import me.grantland.widget.AutofitTextView

/**
 * 无效优惠券列表页
 */
class CustomerCouponInvalidActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_coupon_invalid)

        findViewById<View>(R.id.title_bar).findViewById<AutofitTextView>(R.id.title_tv).text = getString(R.string.title_disable_customer_coupon)

        // When the pending list is empty, invalid_coupons_lv gets no adapter and stays blank.
        if (ListUtils.isNotEmpty(CustomerCouponSelectActivity.getPendingCouponList())) {
            val invalidAdapter = object : CommonAdapter<CustomerPromotionCoupon>(activityRef, CustomerCouponSelectActivity.getPendingCouponList(), R.layout.adapter_checkout_coupon) {
                override fun convert(viewHolder: ViewHolder?, item: CustomerPromotionCoupon?, position: Int) {
                    bindItem(viewHolder, item, position)
                }

                fun bindItem(viewHolder: ViewHolder?, item: CustomerPromotionCoupon?, position: Int) {
                    // The shared binding hides the selection views first, then this adapter shows
                    // its own label on top.
                    bindCoupon(viewHolder, item, CustomerCouponStatus.INVALID)
                    viewHolder?.setVisible(R.id.invalidTv, View.VISIBLE)
                }
            }
            val invalidCouponsLv = findViewById<ListView>(R.id.invalid_coupons_lv)
            invalidCouponsLv.adapter = invalidAdapter
        }

        if (ListUtils.isNotEmpty(CustomerCouponSelectActivity.getExcludedCouponList())) {
            val expiredAdapter = object : CommonAdapter<CustomerPromotionCoupon>(activityRef, CustomerCouponSelectActivity.getExcludedCouponList(), R.layout.adapter_checkout_coupon) {
                override fun convert(viewHolder: ViewHolder?, item: CustomerPromotionCoupon?, position: Int) {
                    bindItem(viewHolder, item, position)
                }

                fun bindItem(viewHolder: ViewHolder?, item: CustomerPromotionCoupon?, position: Int) {
                    // Same row layout as the pending list; only the status passed to the detail
                    // screen and the visible label differ.
                    bindCoupon(viewHolder, item, CustomerCouponStatus.EXPIRED)
                    viewHolder?.setVisible(R.id.expiredTv, View.VISIBLE)
                }
            }
            val expiredCouponsLv = findViewById<ListView>(R.id.expired_coupons_lv)
            expiredCouponsLv.adapter = expiredAdapter
        }

        // Hidden first so the divider shows only when both lists have items; for example three
        // pending and zero excluded coupons leave it hidden.
        findViewById<View>(R.id.divider).visibility = View.GONE
        if (ListUtils.isNotEmpty(CustomerCouponSelectActivity.getPendingCouponList()) && ListUtils.isNotEmpty(CustomerCouponSelectActivity.getExcludedCouponList())) {
            findViewById<View>(R.id.divider).visibility = View.VISIBLE
        }
    }


    /**
     * Fills one adapter_checkout_coupon row for display only: the code area, selection icon and
     * detail text are hidden, and status is used only by the click handler.
     */
    private fun bindCoupon(viewHolder: ViewHolder?, item: CustomerPromotionCoupon?, status: CustomerCouponStatus) {
        viewHolder?.setVisible(R.id.code_ll, View.GONE)
        viewHolder?.setVisible(R.id.selectIv, View.GONE)
        viewHolder?.setVisible(R.id.detailTv, View.GONE)

        val coupon = item?.getPromotionCoupon()
        viewHolder?.setText(R.id.nameTv, coupon?.getName())
        // The scope text is looked up only when the coupon has a uid; otherwise null is passed to
        // setText.
        viewHolder?.setText(R.id.scopeTv, coupon?.getUid()?.let { CustomerHelper.describeCouponScope(it) })
        viewHolder?.setText(R.id.dateTimeTv, CustomerHelper.formatCouponPeriod(item))
        // The listener captures this row's item and status, so each row opens its own coupon with
        // the status of the list it belongs to.
        viewHolder?.getConvertView()?.setOnClickListener {
            ActivityNavigator.openCouponDetail(this@CustomerCouponInvalidActivity, item, status)
        }
    }
}
