/*
 * Shows the header's template items in a plain vertical list. The items are written into the
 * fragment arguments by newInstance, read back in onCreateView, and bound to the adapter in
 * onViewCreated. No touch helper and no adapter listeners are attached here. Any change the
 * adapter makes stays in the same items list.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleTemplateSettingItemAdapter
import cn.valririo.www.vo.WholesalePrintTemplateItem

class WholesaleTemplateHeaderFragment : BaseFragment() {

    /**
     * Null until onCreateView reads the arguments; the adapter receives this list as is.
     */
    private var templateItems: ArrayList<WholesalePrintTemplateItem>? = null

    private lateinit var adapter: WholesaleTemplateSettingItemAdapter

    companion object {
        fun newInstance(templateItems: ArrayList<WholesalePrintTemplateItem>): WholesaleTemplateHeaderFragment {
            val countLock = WholesaleTemplateHeaderFragment()
            val args = Bundle()
            args.putParcelableArrayList("templateItemSetting", templateItems)
            countLock.arguments = args
            return countLock
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater?.inflate(R.layout.wholesale_fragment_template_setting_header, container, false)

        // Returning no view skips onViewCreated, so no adapter is created.
        if (arguments == null) {
            return null
        }

        // Same key that newInstance writes.
        templateItems = arguments!!.getParcelableArrayList("templateItemSetting")

        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    /**
     * Relies on the view from onCreateView; view!! would throw if no view were returned.
     */
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        view!!.findViewById<RecyclerView>(R.id.item_rv).layoutManager = layoutManager
        adapter = WholesaleTemplateSettingItemAdapter(activity, templateItems)
        view!!.findViewById<RecyclerView>(R.id.item_rv).adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
