/*
 * Shows a full-width menu of order actions anchored to the bottom of the screen, configured by the
 * "type" integer passed to newInstance. The type decides which rows appear. Tapping a row
 * dismisses the dialog and hands the listener an Intent whose "action" extra identifies the row.
 * Cancelling, by the cancel row or by backing out, calls the listener's onCancelled instead.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import kotlinx.android.synthetic.main.wholesale_dialog_more.view.*

class MoreActionDialog : BaseDialogFragment() {
    companion object {
        /**
         * Puts the type into the fragment arguments rather than a field, so onCreateDialog can
         * read it back when the framework recreates the fragment.
         */
        fun newInstance(type: Int): MoreActionDialog {
            val dialog = MoreActionDialog()
            val args = Bundle()
            args.putInt("type", type)
            dialog.arguments = args
            return dialog
        }
    }

    private var dialogType = 0

    // Runs for back press or outside taps; the cancel row calls dismiss, which does not reach
    // here, so it notifies the listener itself.
    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancelled()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val attributes = dialog.window!!.attributes
        attributes.y = 0
        dialog.window!!.attributes = attributes
        dialog.window!!.setGravity(Gravity.BOTTOM)
        // Requires creation through newInstance; without arguments this throws.
        dialogType = arguments!!.getInt("type")
        val contentView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.wholesale_dialog_more, null, false)
        // Type 0 hides pay; type 2 swaps invalid for refund; type 1 keeps neither invalid nor pay
        // but shows refund; any other value keeps the layout's defaults.
        if (dialogType == 0) {
            contentView.payLl.visibility = View.GONE
        }
        if (dialogType == 2) {
            contentView.invalidLl.visibility = View.GONE
            contentView.refundLl.visibility = View.VISIBLE
        }
        if (dialogType == 1) {
            contentView.invalidLl.visibility = View.GONE
            contentView.payLl.visibility = View.GONE
            contentView.refundLl.visibility = View.VISIBLE
        }
        contentView.cancelTv.setOnClickListener {
            dismiss()
            listener?.onCancelled()
        }
        // Action codes: wechat 0, invalid 1, print 2, pay 3, refund 4.
        contentView.wechatLl.setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 0)
            listener?.onResult(intent)
        }
        contentView.printLl.setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 2)
            listener?.onResult(intent)
        }
        contentView.invalidLl.setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 1)
            listener?.onResult(intent)
        }
        contentView.payLl.setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 3)
            listener?.onResult(intent)
        }
        contentView.refundLl.setOnClickListener {
            dismiss()
            val intent = Intent()
            intent.putExtra("action", 4)
            listener?.onResult(intent)
        }
        dialog.setContentView(contentView)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Done on resume, once the window exists on screen, to stretch it to full width while
        // height follows content.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
