/*
 * Offers a grid of product units and reports a tapped unit to the listener. The units are the list
 * passed to newInstanceWithUnits or, when that list is missing or empty, every unit in
 * RamState.productUnits whose enable is not -1. A caller may set selectedUnits beforehand; tapping
 * a unit whose uid is already in that list shows an error and keeps the dialog open. A valid tap
 * sends the unit through onOpenSettings in an Intent extra named intent and then dismisses. The
 * close icon only dismisses, which does not run onCancel, so onCancel2 fires only when the dialog
 * is cancelled.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.RamState
class WholesaleUnitSelector : BaseDialogFragment() {
    companion object {
        fun newInstance() = WholesaleUnitSelector()
        fun newInstanceWithUnits(units: ArrayList<SyncProductUnit>): WholesaleUnitSelector {
            val fragment = WholesaleUnitSelector()
            val args = Bundle()
            args.putSerializable("intent", units)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Other code can read it, but only onCreateDialog replaces it; the adapter reads it for every
     * row.
     */
    var syncProductUnits = ArrayList<SyncProductUnit>()
        private set
    /**
     * Units already chosen elsewhere; when it is null, the item click handler skips the duplicate
     * check.
     */
    var selectedUnits: ArrayList<SyncProductUnit>? = null
    private var viewCache: HashMap<*, *>? = null

    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val params = dialog.window!!.attributes
        params.y = AndroidUtil.dpToPx(150) // 纵向偏移150dp
        dialog.window!!.attributes = params
        arguments?.let { args -> syncProductUnits = args.getSerializable("intent") as ArrayList<SyncProductUnit> }
        // An empty list from the arguments gets the same fallback as no arguments at all. For
        // example, stored units with enable 1, -1 and 0 give a grid of the first and third units.
        if (syncProductUnits.isEmpty()) {
            // 未传入单位时使用全部未停用的单位
            for (productUnit in RamState.productUnits) {
                if (productUnit.enable == -1) continue
                syncProductUnits.add(productUnit)
            }
        }

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.wholesale_dialog_selector, null, false)

        val valueGv = dialogView.findViewById<View>(R.id.valueGv) as GridView
        val closeIv = dialogView.findViewById<View>(R.id.closeIv) as ImageView
        closeIv.setOnClickListener {
            dismiss()
        }

        val adapter = UnitAdapter()
        valueGv.adapter = adapter
        valueGv.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each selected unit is mapped to whether its uid equals the tapped one. The
                // forEach lambda is inlined, so return leaves onItemClick itself at the first
                // match. If selectedUnits holds uid 5, tapping uid 5 shows the message, while
                // tapping uid 7 carries on.
                selectedUnits?.map { it.uid == syncProductUnits[position].uid }?.forEach { if (it) {
                    showResourceMessage(R.string.error_unit_repeat)
                    return
                } }
                // With no listener, nothing is sent and the dialog stays open, because dismiss
                // sits inside this block.
                listener?.apply {
                    onOpenSettings(Intent().apply { putExtra("intent", syncProductUnits[position]) })
                    dismiss()
                }

            }

        }
        dialog.setContentView(dialogView)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        dialog.window!!.setLayout(AndroidUtil.getDimen(R.dimen.wholesale_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    inner class UnitAdapter : BaseAdapter() {
        override fun getCount(): Int = syncProductUnits.size
        override fun getItem(position: Int): Any = syncProductUnits[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_dialog_selector, parent, false)
            val holder = view.tag?.let { it as ViewHolder } ?: ViewHolder(view)
            view.tag = holder
            // position starts at -1, so a new holder always binds, and a recycled view that
            // already shows this position skips the rebind.
            if (holder.position != position) holder.bind(position)
            return view
        }

        inner class ViewHolder(view: View) {
            private val nameTv: TextView = view.findViewById(R.id.nameTv)
            var position = -1
                private set
            fun bind(position: Int) {
                val syncProductUnit = syncProductUnits[position]
                nameTv.text = syncProductUnit.name
                this.position = position
            }
        }
    }
}
