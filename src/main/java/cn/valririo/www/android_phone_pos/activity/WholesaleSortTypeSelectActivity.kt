/*
 * Pop-up list that lets the user pick one sort type from a string array passed in the intent, and
 * returns the chosen index as the activity result. The caller supplies sortTypeArray, the current
 * selectedPosition, which is highlighted, and TYPE, which only picks the title. Tapping a row
 * returns RESULT_OK with selectedPosition set to that row, then finishes.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import kotlinx.android.synthetic.main.activity_wholesale_sort_type_select.*
import kotlinx.android.synthetic.main.item_sort_type_select.view.*

class WholesaleSortTypeSelectActivity : PopBaseActivity() {
    private var type: Int = 0
    private lateinit var sortTypeArray: Array<String>
    private var selectedPosition: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (restored) return
        setContentView(R.layout.activity_wholesale_sort_type_select)
        selectedPosition = intent.getIntExtra("selectedPosition", 0)
        sortTypeArray = intent.getStringArrayExtra("sortTypeArray")
        // A missing TYPE gives -1, which, like any value other than 0 or 1, selects the product
        // sell analysis title.
        type = intent.getIntExtra("TYPE", -1)

        initViews()
    }

    private fun initViews() {
        when (type) {
            TYPE_SALES -> {
                titleTv.text = getString(R.string.title_wholesale_report_detail_sale)
            }
            TYPE_REFUND -> {
                titleTv.text = getString(R.string.title_wholesale_report_detail_refund)
            }
            else -> {
                titleTv.text = getString(R.string.wholesale_product_sell_analyse)
            }
        }
        rightIv.visibility = View.INVISIBLE
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = SortTypeAdapter()
    }

    inner class SortTypeAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(activityRef).inflate(R.layout.item_sort_type_select, parent, false))
        }

        override fun getItemCount(): Int = sortTypeArray.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindData()
        }
    }

    inner class ViewHolder(itemV: View) : RecyclerView.ViewHolder(itemV) {
        fun bindData() {
            // adapterPosition is read at bind time for the text and highlight, and again at click
            // time for the result. The returned index is therefore the row's position when it is
            // tapped; for example, tapping the third row returns 2.
            itemView.name_tv.text = sortTypeArray[adapterPosition]
            itemView.name_tv.isActivated = selectedPosition == adapterPosition
            itemView.setOnClickListener {
                val intent = Intent()
                intent.putExtra("selectedPosition", adapterPosition)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        applyTransparentBars()
    }

    // Values for the TYPE extra; they change only the title text.
    companion object {
        const val TYPE_SALES = 0
        const val TYPE_REFUND = 1
    }
}
