/*
 * Shows one customer coupon's details in a pop-up and, when the coupon is valid and usable, hands
 * it back to the calling screen. onCreate sets the layout, then readArguments fills both lateinit
 * fields from intent extras, and populateViews reads them, so this call order must hold. The use
 * button returns the coupon with RESULT_OK only for a VALID coupon that has at least one matching
 * enabled promotion rule; otherwise it shows a toast or simply closes.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import app.customer.CustomerHelper
import app.data.dao.DatabaseHelper

import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.mo.CustomerCouponStatus
import cn.valririo.www.vo.CustomerPromotionCoupon

class PopCouponDetailActivity : PopBaseActivity() {
    private lateinit var coupon: CustomerPromotionCoupon
    private lateinit var couponStatus: CustomerCouponStatus

    /**
     * The caller must supply the coupon under "args_coupon" and its status under
     * "args_coupon_status"; both casts expect exactly these serialized types.
     */
    private fun readArguments() {
        if (intent == null) return
        coupon = intent.getSerializableExtra("args_coupon") as CustomerPromotionCoupon
        couponStatus = intent.getSerializableExtra("args_coupon_status") as CustomerCouponStatus
    }

    private fun populateViews() {
        // 券码
        findViewById<TextView>(R.id.codeTv).text = coupon.code

        // 券名称
        findViewById<TextView>(R.id.nameTv).text = coupon.promotionCoupon.name

        // 适用范围
        findViewById<TextView>(R.id.scopeTv)
            .text = CustomerHelper.describeCouponScope(coupon.promotionCoupon.uid)

        // 有效期
        val period = CustomerHelper.formatCouponPeriod(coupon)
        findViewById<TextView>(R.id.dateTimeTv).text = period

        // 描述
        findViewById<TextView>(R.id.descTv).text = coupon.promotionCoupon.description

        // Any non-valid status greys out and disables the button; only INVALID and EXPIRED replace
        // its text, and other statuses keep the layout's text.
        if (couponStatus != CustomerCouponStatus.VALID) {
            findViewById<TextView>(R.id.useTv).isEnabled = false
            findViewById<TextView>(R.id.useTv).setTextColor(resources.getColor(R.color.pp_gray_light))
            when (couponStatus) {
                CustomerCouponStatus.INVALID -> findViewById<TextView>(R.id.useTv).text =
                    getString(R.string.invalid)

                CustomerCouponStatus.EXPIRED -> findViewById<TextView>(R.id.useTv).text =
                    getString(R.string.expired)

                else -> {}
            }
        }

        // 使用按钮
        findViewById<TextView>(R.id.useTv).setOnClickListener {
            // The status is checked again inside the listener, so a click on a non-valid coupon
            // only closes the pop-up and never returns a result.
            if (couponStatus == CustomerCouponStatus.VALID) {
                // Only usable when an enabled promotion rule for this coupon exists
                val ruleCount = DatabaseHelper.countRows(
                    "promotionrule",
                    "promotionCouponUid=? AND enable=1 AND forRShop=1",
                    arrayOf(coupon.promotionCoupon.uid.toString())
                )

                // For example, two matching rules give 2, so the coupon is returned; zero rules
                // keep the pop-up open and show a toast.
                if (ruleCount > 0) {
                    val data = Intent()
                    // The result uses the same "args_coupon" key as the input extra, so the caller
                    // reads it back under that key.
                    data.putExtra("args_coupon", coupon)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                } else {
                    showToastRes(R.string.coupon_not_valid)
                }
            } else {
                finish()
            }
        }
        findViewById<ImageButton>(R.id.close_ib).setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_coupon_detail_new_v2)
        readArguments()
        populateViews()
    }
}
