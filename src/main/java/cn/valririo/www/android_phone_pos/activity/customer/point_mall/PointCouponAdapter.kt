/*
 * Binds each row of an exchange-rule cursor into a list item that offers a coupon for points. For
 * each row it reads the rule, looks up the coupon named by the rule's giftUid and fills in name,
 * validity, scope, remaining quantity and price. When no coupon matches, the row shows
 * placeholders and its button is disabled. A tap on the row or its button hands the rule and
 * coupon to the owning activity's openCouponExchange.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ViewUtil
import app.customer.CustomerHelper
import app.data.dao.ExchangeRuleReader
import app.data.dao.PromotionCouponDao
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.view.CursorRecyclerViewAdapter
import cn.valririo.www.vo.SdkPromotionCoupon
import android.database.Cursor
import kotlinx.android.synthetic.main.adapter_customer_point_mall_coupon.view.*
import java.math.BigDecimal

/**
 * The activity is typed as BasePointExchangeActivity because the click handlers call its
 * openCouponExchange and showToastText.
 */
class PointCouponAdapter constructor(val activity: BasePointExchangeActivity, cursor: Cursor) : CursorRecyclerViewAdapter<PointCouponAdapter.ViewHolder>(activity, cursor) {

    override fun onBindViewHolder(viewHolder: ViewHolder, cursor: Cursor) {
        // The rule is read from the cursor row the base adapter has positioned for this bind.
        val syncCustomerPointExchangeRule = ExchangeRuleReader.getInstance().read(cursor)

        // The coupon is queried again on every bind, and only the first match is used.
        val list = PromotionCouponDao.getInstance().queryList("uid=?", arrayOf("" + syncCustomerPointExchangeRule.giftUid))
        if (list != null && list.isNotEmpty()) {
            val sdkPromotionCoupon = list[0] as SdkPromotionCoupon
            viewHolder.itemView.name_tv.text = sdkPromotionCoupon.name

            val start = sdkPromotionCoupon.startDate
            val end = sdkPromotionCoupon.endDate

            if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
                // Only the first ten characters of each date are shown, so both strings must be at
                // least ten characters long.
                viewHolder.itemView.datetime_tv.text = activity.getText(R.string.validity_date).toString() + start.substring(0, 10) + " - " + end.substring(0, 10)
            } else {
                // Without both dates, a fixed text saying use time is unlimited follows the label.
                viewHolder.itemView.datetime_tv.text = activity.getText(R.string.validity_date).toString() + "使用时间无限制"
            }
            viewHolder.itemView.scope_tv.text = "商品范围: " + CustomerHelper.describeCouponScope(sdkPromotionCoupon.uid)

            // A per-person limit of 0 shows only the remaining total; for example, maxQuantity 50
            // and exchangedQuantity 12 shows 38.
            if (syncCustomerPointExchangeRule.exchangePersonLimit == 0) {
                viewHolder.itemView.info_tv.text = activity.getString(R.string.point_exchange_coupon_remainder, syncCustomerPointExchangeRule.maxQuantity - syncCustomerPointExchangeRule.exchangedQuantity)
            } else {
                viewHolder.itemView.info_tv.text = activity.getString(R.string.point_exchange_coupon_remainder_limit, syncCustomerPointExchangeRule.maxQuantity - syncCustomerPointExchangeRule.exchangedQuantity, syncCustomerPointExchangeRule.exchangePersonLimit)
            }

            // A null or non-positive amount shows a points-only price.
            if (syncCustomerPointExchangeRule.amountToExchange != null && syncCustomerPointExchangeRule.amountToExchange > BigDecimal.ZERO) {
                viewHolder.itemView.pay_info_tv.text = syncCustomerPointExchangeRule.pointToExchange.toString() + "积分\n+\n" + syncCustomerPointExchangeRule.amountToExchange + "元"
                // The three-line points-plus-amount text gets 4dp of vertical padding, while the
                // one-line text below gets 8dp.
                viewHolder.itemView.pay_info_tv.setPadding(0, ViewUtil.dipToPx(4), 0, ViewUtil.dipToPx(4))
            } else {
                viewHolder.itemView.pay_info_tv.text = syncCustomerPointExchangeRule.pointToExchange.toString() + "积分"
                viewHolder.itemView.pay_info_tv.setPadding(0, ViewUtil.dipToPx(8), 0, ViewUtil.dipToPx(8))
            }

            // The button is re-enabled on every bind because recycled views may have been disabled
            // by a missing-coupon row.
            viewHolder.itemView.exchange_btn.isEnabled = true
        } else {
            // Every text field is reset so a recycled view keeps no values from an earlier row.
            viewHolder.itemView.name_tv.text = "找不到对应的优惠券"
            viewHolder.itemView.datetime_tv.text = "--"
            viewHolder.itemView.pay_info_tv.text = "--"
            viewHolder.itemView.scope_tv.text = "--"
            viewHolder.itemView.info_tv.text = "--"

            viewHolder.itemView.exchange_btn.isEnabled = false
        }

        // The listener captures the list from this bind, so a click uses the coupon found when the
        // row was bound.
        viewHolder.itemView.setOnClickListener {
            if (list != null && list.isNotEmpty()) {
                activity.openCouponExchange(syncCustomerPointExchangeRule, list[0] as SdkPromotionCoupon)
            } else {
                activity.showToastText("找不到对应的优惠券")
            }
        }

        // The button does the same as a row tap; when disabled it gets no clicks, so the toast
        // branch runs only from the row.
        viewHolder.itemView.exchange_btn.setOnClickListener {
            if (list != null && list.isNotEmpty()) {
                activity.openCouponExchange(syncCustomerPointExchangeRule, list[0] as SdkPromotionCoupon)
            } else {
                activity.showToastText("找不到对应的优惠券")
            }
        }
    }

    /**
     * Parent is passed with attachToRoot false so the item takes its layout params from the
     * RecyclerView, which attaches the view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_customer_point_mall_coupon, viewGroup, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
