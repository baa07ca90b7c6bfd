/*
 * Feeds a list of promotion combo groups. Each row shows the group's name, a single price or a
 * price range, and an image. The Holder binds these only when a recycled row moves to a new
 * position. getView recomputes the chosen quantity on every call by scanning
 * RamState.sessionData.groupProducts. Row clicks go to listener.bindImages with the row's image
 * view, and the delete area calls listener.onItemLongClick.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.util.ViewUtil
import cn.valririo.www.http.ApiUrls
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.android_phone_pos.activity.main.MenuItemListener
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.view.RoundAngleImageView2
import cn.valririo.www.vo.SdkPromotionComboGroup
import java.math.BigDecimal

class ChineseFoodComboAdapter(
        private val context: Context,
        val comboGroups: List<SdkPromotionComboGroup>,
        private val listener: MenuItemListener?
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return comboGroups.size
    }

    override fun getItem(position: Int): Any {
        return comboGroups[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView: View
        val holder: Holder

        if (convertView == null) {
            itemView = inflater.inflate(R.layout.adapter_chinese_food_product, parent, false)
            holder = Holder(itemView)
            itemView.tag = holder
        } else {
            itemView = convertView
            holder = itemView.tag as Holder
        }

        // holder.position starts at -1, so a new holder always binds. A recycled row already
        // showing this position skips rebinding its text and image. The count below is still
        // refreshed each time, because session state can change while the row stays put.
        if (holder.position != position) {
            holder.bind(position)
        }

        val comboGroup = comboGroups[position]
        // Total quantity already chosen for this combo group
        var selectedCount = BigDecimal.ZERO
        val sets = RamState.sessionData.groupProducts
        for (set in sets) {
            // Only entries with no mainProduct whose groupUid equals the rule uid count toward
            // this group. For example, two such entries with groupQty 1 and 2 show as "x" followed
            // by the formatted 3.
            if (set.mainProduct == null && set.groupUid != null && set.groupUid == comboGroup.sdkPromotionRule.uid) {
                selectedCount = selectedCount.add(set.groupQty)
            }
        }
        // Both branches set visibility explicitly, because a recycled row may still show the badge
        // and delete control from an earlier position.
        if (selectedCount > BigDecimal.ZERO) {
            var cntStr = NumberUtils.formatDefault(selectedCount)
            cntStr = "x$cntStr"
            itemView.findViewById<TextView>(R.id.cnt_tv).text = cntStr
            itemView.findViewById<TextView>(R.id.cnt_tv).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.del_iv).setImageResource(R.drawable.ic_quantity_del_f24)
            itemView.findViewById<LinearLayout>(R.id.del_ll).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.del_ll).setOnClickListener { listener?.onItemLongClick(position) }
        } else {
            itemView.findViewById<TextView>(R.id.cnt_tv).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.del_ll).visibility = View.GONE
        }

        // listener is nullable, and with no listener these clicks do nothing.
        itemView.findViewById<LinearLayout>(R.id.root_ll).setOnClickListener { listener?.bindImages(position, null, itemView.findViewById(R.id.img)) }

        return itemView
    }

    /**
     * Holds the last position bound into itemView, so getView can tell when a rebind is needed.
     */
    private inner class Holder(private val itemView: View) {
        var position = -1

        fun bind(position: Int) {
            bindText(position)
            bindImage(position)
            this.position = position
        }

        private fun bindText(position: Int) {
            val comboGroup = comboGroups[position]
            val comboPrice = comboGroup.comboPrice
            val comboPriceMax = comboGroup.comboPriceMax
            val priceStr = NumberUtils.formatDefault(comboPrice)
            itemView.findViewById<TextView>(R.id.name_tv).text = comboGroup.comboName
            // In Kotlin, != on BigDecimal uses equals, which compares scale as well as value. When
            // the two prices differ, the text becomes "min~max", each part with the currency
            // symbol.
            if (comboPrice != comboPriceMax) {
                itemView.findViewById<TextView>(R.id.price_tv).text = AppConstants.currencySymbol + NumberUtils.formatDefault(comboPrice) + "~" + AppConstants.currencySymbol + NumberUtils.formatDefault(comboPriceMax)
            } else {
                itemView.findViewById<TextView>(R.id.price_tv).text = AppConstants.currencySymbol + priceStr
            }
        }

        private fun bindImage(position: Int) {
            val imagePath = comboGroups[position].defaultImagePath
            // The same combo background serves as both placeholder and error image, so a row
            // without a loaded picture looks the same either way.
            itemView.findViewById<RoundAngleImageView2>(R.id.img).setDefaultImageResId(ViewUtil.getComboSmallBgRes())
            itemView.findViewById<RoundAngleImageView2>(R.id.img).setErrorImageResId(ViewUtil.getComboSmallBgRes())
            // The view's tag holds the image path currently loaded, to avoid reloading it
            val oldPath = itemView.findViewById<ImageView>(R.id.img).tag as String?
            if (StringUtil.isEmpty(imagePath)) {
                itemView.findViewById<RoundAngleImageView2>(R.id.img).setImageUrl(null, ManagerApp.getImageLoader())
                itemView.findViewById<ImageView>(R.id.img).tag = null
            } else if (StringUtil.isEmpty(oldPath) || oldPath != imagePath) {
                val url = ApiUrls.getStoreImageUrl() + imagePath
                itemView.findViewById<RoundAngleImageView2>(R.id.img).setImageUrl(url, ManagerApp.getImageLoader())
                itemView.findViewById<ImageView>(R.id.img).tag = imagePath
            }
        }
    }
}
