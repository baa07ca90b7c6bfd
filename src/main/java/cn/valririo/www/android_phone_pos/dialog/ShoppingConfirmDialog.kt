/*
 * Shows a confirm/cancel popup built from an inflated layout and reports the user's choice through
 * the listener inherited from BaseDialogFragment. onCreateDialog moves the window, wires both
 * buttons and adds a key listener so that Enter acts as confirm, Escape closes the dialog and Back
 * is ignored. onResume sets the width each time the dialog becomes visible. Confirmation carries
 * no payload, so onResult always receives null.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import app.common.util.ViewUtil
import app.util.DeviceUtil
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R

class ShoppingConfirmDialog : BaseDialogFragment() {
    companion object {
        fun create(): ShoppingConfirmDialog {
            return ShoppingConfirmDialog()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancelled()
        super.onCancel(dialog)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val dialogWindow = dialog.window!!
        val layoutParams = dialogWindow.attributes
        // Moves the window 150 dip along y from its gravity position, converted to pixels for the
        // device.
        layoutParams.y = ViewUtil.dipToPx(150)
        dialog.window!!.attributes = layoutParams
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.wholesale_dialog_shopping_confirm, null, false)
        val cancelBtn = view.findViewById<Button>(R.id.cancelBtn)
        val confirmBtn = view.findViewById<Button>(R.id.confirmBtn)
        cancelBtn.setOnClickListener {
            dismiss()
            listener?.onCancelled()
        }
        confirmBtn.setOnClickListener {
            dismiss()
            listener?.onResult(null)
        }
        dialog.setContentView(view)
        // Only ACTION_DOWN events are handled, so each physical press acts once; key-up events and
        // other keys fall through by returning false.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (event != null&&event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    confirmBtn.performClick()
                    return@setOnKeyListener true
                }
                if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    DeviceUtil.hideSoftInput(cancelBtn)
                    dismiss()
                    return@setOnKeyListener true
                }
                // Consuming Back stops the dialog from being cancelled by that key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Width comes from a dimension resource, while height wraps the content.
        dialog!!.window!!.setLayout(ViewUtil.getDimensionPixelSize(R.dimen.wholesale_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
