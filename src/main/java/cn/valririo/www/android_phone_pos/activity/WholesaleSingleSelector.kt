/*
 * Shows a popup list of strings passed in the launching Intent and returns the index of the tapped
 * row. onCreate reads the "value_array", "defaultPosition" and "title" extras, wires the cancel
 * text to RESULT_CANCELED, and installs ValuesAdapter, which marks the row equal to
 * selectedPosition as activated. A tap returns RESULT_OK with the index under the same
 * "defaultPosition" key that supplied the initial selection.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R

/**
 * 单选对话框
 * 支持标题
 */
class WholesaleSingleSelector : PopBaseActivity() {

    lateinit var values: Array<String>
    var selectedPosition = -1
        private set
    lateinit var title: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_single_selector)
        intent.apply {
            // "value_array" must be present, because a missing extra makes !! throw here.
            values = getStringArrayExtra("value_array")!!
            // The default of -1 matches no row index, so no row starts activated.
            selectedPosition = getIntExtra("defaultPosition", -1)
            title = getStringExtra("title") ?: ""
        }
        findViewById<TextView>(R.id.titleTv).setText(title)
        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<ListView>(R.id.itemLs).adapter = ValuesAdapter()
        // The selector finishes on the first tap without updating selectedPosition, so the list is
        // never redrawn with a new check.
        findViewById<ListView>(R.id.itemLs).setOnItemClickListener { _, _, i, _ ->
            Intent().apply {
                putExtra("defaultPosition", i)
                setResult(Activity.RESULT_OK, this)
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        applyTransparentBars()
    }

    inner class ValuesAdapter : BaseAdapter() {
        override fun getCount(): Int = values.size

        override fun getItem(position: Int): Any = values[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = layoutInflater.inflate(R.layout.wholesale_adapter_single_selector, parent, false)
            }
            // A recycled row keeps its holder in the tag, and a newly inflated row gets a new
            // holder here.
            var holder = view!!.tag as ViewHolder2?
            if (holder == null) {
                holder = ViewHolder2(view)
            }
            view.tag = holder
            // This skips binding when a recycled row already shows index i. For example, a holder
            // bound to 3 that is reused for 3 keeps its text and check state.
            if (holder.position != i) {
                holder.bind(i)
            }
            return view
        }

        inner class ViewHolder2(view: View) {
            private val nameView: TextView = view.findViewById(R.id.nameTv)
            private val checkView: ImageView = view.findViewById(R.id.checkIv)
            /**
             * This stays -1 until the first bind, so the first getView on a row always binds it.
             */
            var position = -1
                private set

            fun bind(position: Int) {
                nameView.text = values[position]
                checkView.isActivated = selectedPosition == position
                this.position = position
            }
        }
    }
}
