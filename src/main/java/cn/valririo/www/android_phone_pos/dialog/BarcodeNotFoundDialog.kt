/*
 * Shows a fixed dialog when a scanned barcode matches no product. The close icon and the back row
 * both report onCancel2 to the listener and dismiss. The add-product row reports onOpenSettings
 * with no data and dismisses. Cancelling the dialog also reports onCancel2 through onCancel, so
 * each way out sends one callback to the listener, if one is set.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil

//用户扫码没扫到该物品
class BarcodeNotFoundDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): BarcodeNotFoundDialog {
            return BarcodeNotFoundDialog()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Moves the window 150 dp from its gravity position on the vertical axis. The attributes
        // object is assigned back so the window applies the change.
        dialog.window!!.attributes = dialog.window!!.attributes.apply {
            y = AndroidUtil.dpToPx(150)
        }

        val dialogView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.wholesale_dialog_barcode_nofound, null, false)

        val closeIv = dialogView.findViewById<View>(R.id.closeIv) as ImageView
        val backLl = dialogView.findViewById<View>(R.id.backLl) as LinearLayout
        val addProductLl = dialogView.findViewById<View>(R.id.addProductLl) as LinearLayout
        closeIv.setOnClickListener {
            listener?.onCancel2()
            dismiss()
        }

        backLl.setOnClickListener {
            listener?.onCancel2()
            dismiss()
        }

        addProductLl.setOnClickListener {
            // Passing null means this choice carries no result data, unlike DecimalInputDialog,
            // which sends an Intent.
            listener?.onOpenSettings(null)
            dismiss()
        }

        dialog.setContentView(dialogView)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Width comes from a dimension resource and height wraps the content. This is applied
        // after super.onResume on every resume.
        dialog.window!!.setLayout(AndroidUtil.getDimen(R.dimen.wholesale_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
