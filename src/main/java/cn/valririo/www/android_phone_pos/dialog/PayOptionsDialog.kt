/*
 * Shows a bottom sheet of action rows for an order screen. The integer "type" argument decides
 * which rows are shown or hidden. Tapping a row dismisses the sheet and passes an Intent with an
 * integer "action" extra to listener.onOpenSettings. The cancel text, back key and outside taps go
 * to listener.onCancel2. In onResume the sheet is stretched to full screen width.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R

class PayOptionsDialog : BaseDialogFragment() {

    companion object {

        fun newInstance(type: Int): PayOptionsDialog {
            val dialog = PayOptionsDialog()
            val bundle = Bundle()
            bundle.putInt("type", type)
            dialog.arguments = bundle

            return dialog
        }
    }

    /**
     * Only the values 0 to 3 change the layout; any other value leaves every row as the layout
     * file defines it.
     */
    private var type: Int = 0

    /**
     * Runs only when the dialog is cancelled, for example by the back key or an outside tap, not
     * when dismiss() is called. That is why the cancel text calls onCancel2 itself.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A y offset of 0 together with bottom gravity keeps the sheet on the screen's bottom
        // edge.
        val lp = dialog.window!!.attributes
        lp.y = 0 //新位置Y坐标
        dialog.window!!.attributes = lp
        dialog.window!!.setGravity(Gravity.BOTTOM)
        // Needs the arguments Bundle from newInstance; without it the !! throws.
        type = arguments!!.getInt("type")
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.wholesale_dialog_more, null, false)

        // Type 0 hides pay. Type 1 hides print and pay and shows refund. Type 2 hides invalid and
        // shows refund. Type 3 hides invalid and print and shows refund.
        if (type == 0){
            dialogView.findViewById<LinearLayout>(R.id.payLl).visibility = View.GONE
        }
        if (type == 2){
            dialogView.findViewById<LinearLayout>(R.id.invalidLl).visibility = View.GONE
            dialogView.findViewById<LinearLayout>(R.id.refundLl).visibility = View.VISIBLE
        }
        if (type == 3){
            dialogView.findViewById<LinearLayout>(R.id.invalidLl).visibility = View.GONE
            dialogView.findViewById<LinearLayout>(R.id.printLl).visibility = View.GONE
            dialogView.findViewById<LinearLayout>(R.id.refundLl).visibility = View.VISIBLE
        }
        if (type == 1){
            dialogView.findViewById<LinearLayout>(R.id.printLl).visibility = View.GONE
            dialogView.findViewById<LinearLayout>(R.id.payLl).visibility = View.GONE
            dialogView.findViewById<LinearLayout>(R.id.refundLl).visibility = View.VISIBLE
        }

        dialogView.findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            dismiss()
            listener?.onCancel2()
        }

        // Action codes: wechatLl 0, invalidLl 1, printLl 2, payLl 3, refundLl 4. The receiver
        // tells the rows apart only by this number.
        dialogView.findViewById<LinearLayout>(R.id.wechatLl).setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 0)
            listener?.onOpenSettings(intent)
        }

        dialogView.findViewById<LinearLayout>(R.id.printLl).setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 2)
            listener?.onOpenSettings(intent)
        }

        dialogView.findViewById<LinearLayout>(R.id.invalidLl).setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 1)
            listener?.onOpenSettings(intent)
        }

        dialogView.findViewById<LinearLayout>(R.id.payLl).setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 3)
            listener?.onOpenSettings(intent)
        }

        dialogView.findViewById<LinearLayout>(R.id.refundLl).setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 4)
            listener?.onOpenSettings(intent)
        }

        dialog.setContentView(dialogView)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // The dialog exists by now because onCreateDialog has already run.
        val window = dialog!!.window
        // The sheet spans the full width.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
