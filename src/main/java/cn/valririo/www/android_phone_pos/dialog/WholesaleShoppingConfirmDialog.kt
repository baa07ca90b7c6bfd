/*
 * Shows a confirmation dialog whose two buttons both close it and report the choice to the
 * listener held by BaseDialogFragment: cancel calls onCancel2, and confirm calls onOpenSettings
 * with no Intent. onCreateDialog builds the window offset, the view and the key handling. onResume
 * then fixes the window width once the dialog is showing. Hardware keys are mapped onto the same
 * actions, and Back is swallowed so that it cannot close the dialog.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.util.DeviceUtil

class WholesaleShoppingConfirmDialog : BaseDialogFragment() {
    companion object {
        fun newInstance() = WholesaleShoppingConfirmDialog()
    }


    private var viewCache: HashMap<*, *>? = null

    /**
     * Runs only when the dialog is cancelled rather than dismissed, so the listener also hears
     * onCancel2 on that path; the button and key paths call dismiss(), which does not pass through
     * this method.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val params = dialog.window!!.attributes
        params.y = AndroidUtil.dpToPx(150) // 纵向偏移150dp
        // Writing the attributes back makes the window apply the changed position.
        dialog.window!!.attributes = params

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.wholesale_dialog_shopping_confirm, null, false)

        val cancelBtn = dialogView.findViewById<Button>(R.id.cancelBtn)
        val confirmBtn = dialogView.findViewById<Button>(R.id.confirmBtn)
        cancelBtn.setOnClickListener {
            dismiss()
            listener?.onCancel2()
        }
        confirmBtn.setOnClickListener {
            dismiss()
            listener?.onOpenSettings(null)
        }
        dialog.setContentView(dialogView)

        //键盘监听事件
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? ->
            if (keyEvent?.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    confirmBtn.performClick()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    // Escape closes through dismiss(), so unlike the cancel button it does not
                    // call onCancel2.
                    DeviceUtil.guard(cancelBtn)
                    dismiss()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Consuming Back keeps that key from cancelling the dialog.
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

}
