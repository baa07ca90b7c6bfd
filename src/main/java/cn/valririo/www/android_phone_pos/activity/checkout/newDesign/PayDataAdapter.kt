/*
 * Supplies the rows of a list of checkout discount and payment entries, one CheckoutDiscountItem
 * per row, read by position from a list the caller owns. getView recycles row views and keeps a
 * ViewHolder in each view's tag. The holder fills in the name, the signed amount, the clear icon
 * and an optional coupon line. The item's type picks the layout: type 0 rows show the clear icon
 * only for clearable discounts, types 4, 5 and 6 never show it, and any other type always does.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.util.NumberUtils

import java.math.BigDecimal

import me.grantland.widget.AutofitTextView

class PayDataAdapter(
    private val context: Context,
    private val payDataList: List<CheckoutDiscountItem>
) :
    BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView is reused, and only a missing one is inflated. attachToRoot is
        // false, so the list attaches the row itself.
        var itemView: View? = convertView
        var holder: ViewHolder? = null
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.adapter_pay_data, parent, false)
        }
        // The holder lives in the view's tag, so a recycled row brings back its holder along with
        // the item that holder last showed.
        if (itemView!!.tag != null) {
            holder = itemView.tag as ViewHolder
        }
        if (holder == null) {
            holder = ViewHolder(itemView)
            itemView.tag = holder
        }
        holder.bindPayData(payDataList[position])

        return itemView
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return payDataList.size
    }

    inner class ViewHolder(private val itemView: View) {
        private var currentPayData: CheckoutDiscountItem? = null

        fun bindPayData(payData: CheckoutDiscountItem) {
            // Binding is skipped when the holder already shows an equal item, so an unchanged row
            // needs no view lookups or layout changes.
            if (currentPayData == null || currentPayData != payData) {
                // 名字
                val nameTv: AutofitTextView = itemView.findViewById(R.id.name_tv)
                nameTv.setText(payData.name)

                // 金额
                val totalTv = itemView.findViewById<TextView>(R.id.result_tv)
                // Only positive totals get a leading plus sign. For example, 3 is shown with "+",
                // while -3 and 0 are shown without one.
                if (payData.total.compareTo(BigDecimal.ZERO) > 0) {
                    totalTv.setText("+" + NumberUtils.format(payData.total))
                } else {
                    totalTv.setText(NumberUtils.format(payData.total))
                }

                // 清除
                val clearIv = itemView.findViewById<ImageView>(R.id.clear_iv)
                // The clear icon carries the bound item as its tag. The tag is refreshed on every
                // bind, so a recycled row points at its current item.
                clearIv.setTag(payData)
                if (payData.type == 0) {
                    // 优惠
                    // 只有整单优惠、积分抵扣和优惠券优惠可以清除
                    val couponName = payData.couponName
                    // A type 0 row is clearable when it is an entire-order discount, a
                    // point-exchange discount, or has a non-empty coupon name. The amount then
                    // sits flush right. Otherwise it gets a right margin of 5 + 7 dp, converted to
                    // pixels, to take the icon's place.
                    if (payData.discountType == DiscountType.ENTIRE_DISCOUNT
                        || payData.discountType == DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT
                        || payData.discountType == DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT
                        || (!(couponName == null || couponName.length == 0))
                    ) {
                        itemView.findViewById<ImageView>(R.id.clear_iv).visibility = View.VISIBLE

                        (itemView.findViewById<View>(R.id.result_tv).layoutParams as LinearLayout.LayoutParams).rightMargin =
                            0
                    } else {
                        itemView.findViewById<ImageView>(R.id.clear_iv).visibility = View.GONE

                        (itemView.findViewById<View>(R.id.result_tv).layoutParams as LinearLayout.LayoutParams).rightMargin =
                            AndroidUtil.dp2px(5 + 7)
                    }

                    // 优惠券名称展示
                    if ((couponName == null || couponName.length == 0)) {
                        itemView.findViewById<TextView>(R.id.info_2_tv).visibility = View.GONE
                    } else {
                        itemView.findViewById<TextView>(R.id.info_2_tv).setText(payData.couponName)
                        itemView.findViewById<TextView>(R.id.info_2_tv).visibility = View.VISIBLE
                    }
                } else if (payData.type == 4) {
                    itemView.findViewById<ImageView>(R.id.clear_iv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.info_2_tv).visibility = View.GONE
                    (itemView.findViewById<View>(R.id.result_tv).layoutParams as LinearLayout.LayoutParams).rightMargin =
                        AndroidUtil.dp2px(5 + 7)
                } else if (payData.type == 5) {
                    itemView.findViewById<ImageView>(R.id.clear_iv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.info_2_tv).visibility = View.GONE
                    (itemView.findViewById<View>(R.id.result_tv).layoutParams as LinearLayout.LayoutParams).rightMargin =
                        AndroidUtil.dp2px(5 + 7)
                } else if (payData.type == 6) {
                    itemView.findViewById<ImageView>(R.id.clear_iv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.info_2_tv).visibility = View.GONE
                    (itemView.findViewById<View>(R.id.result_tv).layoutParams as LinearLayout.LayoutParams).rightMargin =
                        AndroidUtil.dp2px(5 + 7)
                } else {
                    // Any other type shows the clear icon with no margin and empties the info text
                    // without changing that line's visibility.
                    itemView.findViewById<ImageView>(R.id.clear_iv).visibility = View.VISIBLE
                    (itemView.findViewById<View>(R.id.result_tv).layoutParams as LinearLayout.LayoutParams).rightMargin =
                        0
                    itemView.findViewById<TextView>(R.id.info_2_tv).setText("")
                }

                // The item is recorded only after every view has been updated; the equality check
                // at the top of this method depends on this.
                currentPayData = payData
            }
        }
    }

}
