/*
 * Shows the user agreement text with a tick-style privacy toggle, and will not go on until the
 * toggle is activated. The privacyTv view's activated state is the only stored choice. Confirming,
 * by button or Enter key, checks that state, then dismisses and calls the listener's
 * onOpenSettings with no intent. The cancel button dismisses and calls onCancel2. The back key is
 * swallowed and outside touches are ignored, so the buttons, Enter and Escape are the ways out.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.AgreementLinks
import app.util.DeviceUtil

class PrivacyDialog : BaseDialogFragment() {

    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        val params = window.attributes
        params.y = AndroidUtil.dpToPx(150)
        window.attributes = params

        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView = layoutInflater.inflate(R.layout.wholesale_dialog_privacy, null, false)

        val titleTv = dialogView.findViewById<TextView>(R.id.titleTv)
        val detailTv = dialogView.findViewById<TextView>(R.id.detailTv)
        val cancelBtn = dialogView.findViewById<Button>(R.id.cancelBtn)
        val confirmBtn = dialogView.findViewById<Button>(R.id.confirmBtn)
        val privacyTv = dialogView.findViewById<TextView>(R.id.privacyTv)

        AgreementLinks.applyUserAgreementText(detailTv)

        privacyTv.setOnClickListener {
            // The activated flag stands in for a checkbox; each tap flips it, so two taps leave it
            // unticked again.
            privacyTv.isActivated = !privacyTv.isActivated
        }

        cancelBtn.setOnClickListener {
            // Dismissing while allowing state loss avoids an exception if the click lands after
            // the activity saved its state; the listener is told only after the dialog is gone.
            dismissAllowingStateLoss()
            listener?.onCancel2()
        }

        confirmBtn.setOnClickListener {
            if (privacyTv.isActivated) {
                dismissAllowingStateLoss()
                listener?.onOpenSettings(null)
            } else {
                // The dialog stays open and only shows the tip until the toggle is activated.
                showTextMessage(getString(R.string.wholesale_privacy_tips))
            }
        }


        dialog.setContentView(dialogView)

        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        // Enter runs the same click handler, so the privacy check applies to the
                        // keyboard path too.
                        confirmBtn.performClick()
                        return@setOnKeyListener true
                    }

                    KeyEvent.KEYCODE_ESCAPE -> {
                        DeviceUtil.hideKeyboard(cancelBtn)
                        // Escape closes without calling the listener, unlike the cancel button.
                        dismiss()
                        return@setOnKeyListener true
                    }

                    // The back key is consumed so the dialog can only be closed through its buttons
                    KeyEvent.KEYCODE_BACK -> {
                        return@setOnKeyListener true
                    }
                }
            }
            // Other keys and all key-up events fall through to normal handling.
            false
        }

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onResume() {
        super.onResume()
        val window = dialog!!.window
        window!!.setLayout(
            AndroidUtil.getDimen(R.dimen.wholesale_dialog_width),
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): PrivacyDialog {
            return PrivacyDialog()
        }
    }
}
