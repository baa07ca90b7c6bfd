/*
 * Shows a popup list of color or size options passed in through intent extras, marks the one
 * chosen before, and returns the tapped option to the caller. onCreate sets the layout, then
 * readIntent loads the options, mode and current selection before setupViews builds the title and
 * adapter, so the adapter reads data that is already filled. Tapping a row sends the item and the
 * mode back in the result intent and closes the popup.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.SdkProductColorSize

import kotlinx.android.synthetic.main.pop_color_size_selector.*

class PopColorSelector : PopBaseActivity() {
    private lateinit var colorSizes: ArrayList<SdkProductColorSize>
    private var selectedSize: SdkProductColorSize? = null
    // Mode flag: 1, also the default when the extra is missing, shows the color title, and any
    // other value shows the size title.
    private var intentType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_color_size_selector)
        // Must run before setupViews, because colorSizes is lateinit and the adapter and click
        // listener read it.
        readIntent()
        setupViews()
    }

    private fun readIntent() {
        intent?.let {
            intentType = it.getIntExtra("intentType", 1)
            @Suppress("UNCHECKED_CAST")
            colorSizes = it.getSerializableExtra("intentData") as ArrayList<SdkProductColorSize>
            // A prior selection is optional; without it selectedSize stays null and no row is
            // compared against it.
            if (it.getSerializableExtra("intentSelected") != null) {
                selectedSize = it.getSerializableExtra("intentSelected") as SdkProductColorSize
            }
        }
    }

    private fun setupViews() {
        close_ib.setOnClickListener { v -> finish() }
        if (intentType == 1) {
            title_tv.text = getString(R.string.select_color)
        } else {
            title_tv.text = getString(R.string.select_size)
        }

        itemLs.adapter = ColorAdapter()
        itemLs.setOnItemClickListener { parent, view, position, id ->
            val data = colorSizes[position]

            val intent = Intent()
            intent.putExtra("intentSelected", data)
            // Echoes the mode back so the caller can tell whether the returned item is a color or
            // a size.
            intent.putExtra("intentType", intentType)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    inner class ColorAdapter : BaseAdapter() {
        override fun getItem(position: Int): SdkProductColorSize {
            return colorSizes[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return colorSizes.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder

            // Reuses recycled rows and keeps their ViewHolder in the view's tag, so the child
            // views are looked up only when a row is first inflated.
            if (convertView == null) {
                view = LayoutInflater.from(this@PopColorSelector).inflate(
                    R.layout.adapter_single_radio,
                    parent,
                    false
                )
                holder = ViewHolder(view)

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            holder.bind(position)
            return view
        }


        inner class ViewHolder(view: View) {
            private val itemView: View

            private val nameTv: TextView

            private val checkIv: ImageView

            init {
                this.itemView = view
                nameTv = itemView.findViewById<View>(R.id.name_tv) as TextView
                checkIv = itemView.findViewById<View>(R.id.check_iv) as ImageView
            }

            fun bind(position: Int) {
                val colorSize = colorSizes[position]
                nameTv.text = colorSize.name
                if (selectedSize != null) {
                    // Activation follows SdkProductColorSize equality with the passed-in
                    // selection, so the check state comes from the layout's drawable.
                    checkIv.isActivated = colorSize == selectedSize
                }
            }
        }
    }
}
