/*
 * Shows a product's recent wholesale order prices in a two-column grid. newInstance stores the
 * price list and product name in the arguments. onCreateDialog copies the list into a
 * companion-object field, and the inner PriceAdapter and ViewHolder read that field for the item
 * count and each row. The close icon and the Back, Enter and Escape keys only dismiss, while a
 * real cancel reports onCancel2.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.util.NumberUtils
import cn.valririo.www.vo.WholesaleLastPrice

class WholesalePriceRecordDialog : BaseDialogFragment() {

    companion object {
        public fun newInstance(productName: String, lastOrderPrices: ArrayList<WholesaleLastPrice>): WholesalePriceRecordDialog {
            val dialog = WholesalePriceRecordDialog()
            val args = Bundle()
            args.putSerializable("value", lastOrderPrices)
            args.putString("productName", productName)
            dialog.arguments = args
            return dialog
        }


        /**
         * Held in the companion, so one list serves every instance of this dialog and is replaced
         * each time onCreateDialog runs. The adapter reads this field, not the arguments.
         */
        lateinit var lastOrderPrices: ArrayList<WholesaleLastPrice>
    }

    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window!!.attributes = dialog.window!!.attributes.apply {
            y = AndroidUtil.dpToPx(100)
        }

        // Must run before the adapter is attached, because getItemCount reads this field.
        lastOrderPrices = arguments.getSerializable("value") as ArrayList<WholesaleLastPrice>
        val productName = arguments.getString("productName")

        val dialogView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.wholesale_dialog_price_record, null, false)
        dialogView.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            dismiss()
        }

        dialogView.findViewById<TextView>(R.id.productNameTv).apply {
            text = productName
        }

        dialogView.findViewById<RecyclerView>(R.id.priceRv).apply {
            // Two spans, so items fill the left cell and then the right cell of each row.
            layoutManager = GridLayoutManager(dialog.context, 2)
        }

        dialogView.findViewById<RecyclerView>(R.id.priceRv).apply {
            adapter = PriceAdapter()
        }

        dialog.setOnKeyListener { _, keyCode, event ->
            if (event == null) {
                return@setOnKeyListener false
            }

            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Back, Enter and Escape all dismiss directly, so they do not pass through
                    // onCancel and send no callback.
                    KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ESCAPE -> {
                        dismiss()
                        return@setOnKeyListener true
                    }
                    else -> return@setOnKeyListener false
                }
            }

            return@setOnKeyListener false
        }

        dialog.setContentView(dialogView)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        dialog.window!!.setLayout(AndroidUtil.getDimen(R.dimen.wholesale_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    inner class PriceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Each holder binds itself from its own adapterPosition, so the position parameter is not
         * used here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).bindPrice()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_price_record, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount() = lastOrderPrices.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindPrice() {
            val lastPrice = lastOrderPrices[adapterPosition]

            // The formatted price is followed by a slash and the unit name, or shown alone when
            // the unit is null or empty.
            itemView.findViewById<TextView>(R.id.priceTv).text = NumberUtils.format(lastPrice.lastOrderPrice) + if (lastPrice.unitName.isNullOrEmpty()) "" else "/${lastPrice.unitName}"

            // Shows the divider on left-column items unless the item is the last one. Example with
            // 5 items: positions 0 and 2 get a divider, 4 does not because it is last, and 1 and 3
            // sit in the right column.
            val needShowDivider = ((adapterPosition + 1) % 2 != 0
                    && adapterPosition != lastOrderPrices.size - 1)
            itemView.displayDivider(needShowDivider)
        }
    }

    private fun View.displayDivider(show: Boolean) {
        // INVISIBLE rather than GONE keeps the divider's space, so items keep the same size
        // whether or not it shows.
        findViewById<View>(R.id.divider).visibility = if (show) View.VISIBLE else View.INVISIBLE
    }
}
