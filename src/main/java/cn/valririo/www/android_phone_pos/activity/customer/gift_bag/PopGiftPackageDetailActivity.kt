/*
 * Shows the items of one gift package in a pop-up list. onCreate reads the package from the
 * "SdkGiftPackage" intent extra, puts its name in the title and attaches an inner adapter. Because
 * the adapter and its ViewHolder are inner classes, they read the activity's giftPackage field
 * directly, so the field must be assigned before the adapter is attached.
 */
package cn.valririo.www.android_phone_pos.activity.customer.gift_bag

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import app.util.NumberUtils

import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.SdkGiftPackage
import cn.valririo.www.vo.SdkGiftPackageItem

class PopGiftPackageDetailActivity : PopBaseActivity() {
    private lateinit var giftPackage: SdkGiftPackage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_gift_package_detail)
        giftPackage = intent.getSerializableExtra("SdkGiftPackage") as SdkGiftPackage
        findViewById<TextView>(R.id.title_tv).text =
            getString(R.string.gift_package_title_str, giftPackage.name)
        findViewById<ListView>(R.id.item_ls).adapter = GiftPackageAdapter()
    }

    inner class GiftPackageAdapter : BaseAdapter() {
        /**
         * The inflater comes from the enclosing activity, which is one reason this adapter is an
         * inner class.
         */
        private val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getItem(position: Int): SdkGiftPackageItem = giftPackage.giftPackageItems[position]
        override fun getCount() = giftPackage.giftPackageItems.size
        /**
         * Positions double as ids, so ids are not stable if the item list changes.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val viewHolder: ViewHolder

            // A new row is inflated and its holder stored in the tag, and a recycled row gets its
            // holder back from that tag. The tag must therefore be set on every freshly inflated
            // row, or the cast fails on reuse.
            if (convertView == null) {
                view = inflater.inflate(R.layout.adapter_gift_package_item, parent, false)
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            viewHolder.bind(position)
            return view
        }

        inner class ViewHolder(private val itemView: View) {
            fun bind(position: Int) {
                val item = getItem(position)
                itemView.findViewById<TextView>(R.id.name_tv).text = item.name
                // The quantity gets an "x" prefix, so a quantity of 3 appears as "x" followed by
                // NumberUtils.formatDefault's output.
                itemView.findViewById<TextView>(R.id.qty_tv).text =
                    "x${NumberUtils.formatDefault(item.quantity)}"
            }
        }
    }
}
