/*
 * Shows a set of print template items in a vertical list whose rows can be dragged through an item
 * touch callback, and keeps a label showing how much of the full percentage the items' widths
 * leave unused. The items arrive in the fragment arguments, are read in onCreateView, and the list
 * is built in onViewCreated once the view exists. The adapter reports width edits through a
 * listener, which recomputes the remaining percentage, and the label turns red once the widths add
 * up to more than the full value.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.ItemTouchCallBack
import cn.valririo.www.android_phone_pos.view.WholesaleTemplateSettingItemAdapter
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.util.NumberUtils
import cn.valririo.www.vo.WholesalePrintTemplateItem
import java.math.BigDecimal

class WholesaleTemplateBodyFragment : BaseFragment() {

    /**
     * The list handed to the adapter; updateRemainPercent sums widths from this same list.
     */
    private var templateItems: ArrayList<WholesalePrintTemplateItem>? = null

    private lateinit var adapter: WholesaleTemplateSettingItemAdapter

    companion object {
        /**
         * Stores the items under the key that onCreateView reads back.
         */
        fun newInstance(templateItems: ArrayList<WholesalePrintTemplateItem>): WholesaleTemplateBodyFragment {
            val countLock = WholesaleTemplateBodyFragment()
            val args = Bundle()
            args.putParcelableArrayList("templateItemSetting", templateItems)
            countLock.arguments = args
            return countLock
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater?.inflate(R.layout.wholesale_fragment_template_setting_body, container, false)

        // Returning no view means onViewCreated is not called, so the list is never built.
        if (arguments == null) {
            return null
        }

        templateItems = arguments?.getParcelableArrayList("templateItemSetting")

        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        // view!! holds only because this runs from onViewCreated, after a view was returned.
        view!!.findViewById<RecyclerView>(R.id.item_rv).layoutManager = layoutManager
        adapter = WholesaleTemplateSettingItemAdapter(activity, templateItems)
        view!!.findViewById<RecyclerView>(R.id.item_rv).adapter = adapter
        val callBack = ItemTouchCallBack(adapter)
        val itemTouchHelper = ItemTouchHelper(callBack)
        itemTouchHelper.attachToRecyclerView(view!!.findViewById(R.id.item_rv))

        // Recomputes the label each time the adapter reports a width change.
        adapter.setWidthUpdateListener(object : WholesaleTemplateSettingItemAdapter.WidthUpdateListener {
            override fun onWidthChanged() {
                updateRemainPercent()
            }
        })
        // Fills the label once at setup, before any edit.
        updateRemainPercent()
    }

    private fun updateRemainPercent() {
        // Subtracts every width from the full value; for example, if the full value were 100,
        // widths 30, 30 and 50 would leave -10, shown in red.
        var remainPercent: BigDecimal = NumberUtils.FULL_PERCENT
        for (item in templateItems!!) {
            remainPercent = remainPercent.subtract(item.width)
        }
        // Zero, meaning the widths exactly use the full value, still counts as normal.
        if (remainPercent >= BigDecimal.ZERO) {
            view!!.findViewById<TextView>(R.id.remain_percent_tv).setTextColor(AndroidUtil.getColor(R.color.item_text_normal))
        } else {
            view!!.findViewById<TextView>(R.id.remain_percent_tv).setTextColor(AndroidUtil.getColor(R.color.color_red))
        }
        view!!.findViewById<TextView>(R.id.remain_percent_tv).text = NumberUtils.formatDecimal(remainPercent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
