/*
 * Lets the user pick one unit for a product from a grid of its unit/price entries and returns the
 * pick to the listener. newInstance stores the product name, the starting unit and the full list
 * in the fragment arguments. onCreateDialog reads them back into fields before it builds the view,
 * so the adapter depends on that order. Each grid button is marked active when its unit uid
 * matches currentUnit, and a tap replaces currentUnit and redraws the grid. OK hands currentUnit
 * to onOpenSettings inside an Intent, while cancel calls onCancel2.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.util.DeviceUtil
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice

class WholesaleUnitSelectDialog : BaseDialogFragment() {
    companion object {
        /**
         * These keys must match the ones read back in onCreateDialog; both unit values are stored
         * as Serializable.
         */
        fun newInstance(productName: String, currentUnitRelatePrice: WholesaleProductUnitRelatePrice, unitRelatePrices: ArrayList<WholesaleProductUnitRelatePrice>): WholesaleUnitSelectDialog {
            val fragment = WholesaleUnitSelectDialog()
            val args = Bundle()
            args.putString("PRODUCT_NAME", productName)
            args.putSerializable("CURRENT_UNIT", currentUnitRelatePrice)
            args.putSerializable("UNITS", unitRelatePrices)
            fragment.arguments = args
            return fragment
        }
    }

    private var viewCache: HashMap<*, *>? = null
    /**
     * Filled only from the arguments in onCreateDialog; because it is lateinit, reading it before
     * then, or on a fragment built without newInstance, throws.
     */
    private lateinit var unitRelatePrices: ArrayList<WholesaleProductUnitRelatePrice>
    lateinit var adapter: UnitAdapter
    private var productName: String? = null
    /**
     * Holds the highlighted unit; Holder taps overwrite it, and the OK button sends whatever it
     * holds at that moment.
     */
    private var currentUnit: WholesaleProductUnitRelatePrice? = null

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
        arguments?.apply {
            // The !! makes a missing product name fail here with an exception instead of later,
            // when the title text is set.
            productName = getString("PRODUCT_NAME")!!
            unitRelatePrices = getSerializable("UNITS") as ArrayList<WholesaleProductUnitRelatePrice>
            currentUnit = getSerializable("CURRENT_UNIT") as WholesaleProductUnitRelatePrice ?: unitRelatePrices[0]
        }

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.wholesale_dialog_unit_select, null, false)

        val unitTv = dialogView.findViewById<TextView>(R.id.unitTv)
        val unitGv = dialogView.findViewById<GridView>(R.id.unitGv)
        val cancelBtn = dialogView.findViewById<Button>(R.id.cancelBtn)
        val okBtn = dialogView.findViewById<Button>(R.id.okBtn)

        unitTv.text = AndroidUtil.getString(R.string.modify_unit_to, productName)
        adapter = UnitAdapter()
        unitGv.adapter = adapter

        cancelBtn.setOnClickListener {
            dismiss()
            listener?.onCancel2()
        }
        okBtn.setOnClickListener {
            dismiss()
            // The chosen unit travels as a Serializable extra under CURRENT_UNIT, the same key
            // used for the incoming argument.
            listener?.onOpenSettings(Intent().apply { putExtra("CURRENT_UNIT", currentUnit) })
        }

        dialog.setContentView(dialogView)

        //键盘监听事件
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? ->
            if (keyEvent?.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    okBtn.performClick()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    DeviceUtil.guard(cancelBtn)
                    dismiss()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return@setOnKeyListener true
                }
            }
            false
        }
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
        override fun getCount(): Int = unitRelatePrices.size
        override fun getItem(position: Int): Any = unitRelatePrices[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_unit_select, parent, false)
            // A recycled view keeps its Holder in the tag, so only a freshly inflated view gets a
            // new one; the tag is written back either way.
            val holder = view.tag.let { if (it == null) Holder(view) else it as Holder }
            holder.bind(position)
            view.tag = holder
            return view
        }
    }

    /**
     * It is inner to the dialog, not the adapter, so it reads and writes the dialog's unit list,
     * currentUnit and adapter directly.
     */
    inner class Holder(view: View) {
        private val unitBtn: Button = view.findViewById(R.id.unitBtn)
        fun bind(position: Int) {
            val unitRelatePrice = unitRelatePrices[position]
            unitBtn.text = unitRelatePrice.syncProductUnit.name
            // Matching uses the unit uid, not object identity. With units A (uid 1) and B (uid 2)
            // and currentUnit A, only A's button is activated; a null currentUnit activates none.
            unitBtn.isActivated = currentUnit?.syncProductUnit?.let { it.uid == unitRelatePrice.syncProductUnit.uid } ?: false
            unitBtn.setOnClickListener {
                currentUnit = unitRelatePrice
                // Redrawing the grid rebinds every button, so after a tap on B the highlight on A
                // is cleared and B gets it.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
