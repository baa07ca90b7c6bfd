/*
 * Shows a small dialog for stepping the printer width adjustment up or down by 0.5, starting from
 * the value held in WholesaleSettings. The text view holds the working value: every button first
 * reads it back into adjustValue through parseWidthText, then changes and redisplays it.
 * Confirming puts the value in an intent under the key "adjustValue" and passes it to the
 * listener's onOpenSettings; the dialog itself writes no setting.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings

class PrinterWidthDialog : BaseDialogFragment() {
    /**
     * Read once when the fragment is constructed, then overwritten from the text view before each
     * step or confirm.
     */
    var adjustValue = WholesaleSettings.printerWidthAdjustValue

    /**
     * Runs only when the dialog is cancelled, not dismissed; the close and cancel buttons call
     * dismiss, which does not reach this method, so the listener hears nothing from them.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        val params = window.attributes
        params.y = AndroidUtil.dpToPx(100)
        window.attributes = params
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView = layoutInflater.inflate(R.layout.wholesale_dialog_printer_width_adjust, null, false)
        widthTv = dialogView.findViewById(R.id.widthTv)
        widthTv.text = WholesaleSettings.printerWidthAdjustValue.toString()

        dialogView.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            dismiss()
        }

        dialogView.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }

        dialogView.findViewById<Button>(R.id.okBtn).setOnClickListener {
            val intent = Intent()
            // Parsing first makes the sent value match whatever the user left on screen, including
            // typed edits.
            parseWidthText()
            intent.putExtra("adjustValue", adjustValue)
            listener?.onOpenSettings(intent)
            dismiss()
        }

        dialogView.findViewById<ImageView>(R.id.addIv).setOnClickListener {
            parseWidthText()
            // Example: shown text 2.5 is parsed, becomes 3.0 and is redisplayed as its float
            // string.
            adjustValue += 0.5f
            widthTv.text = adjustValue.toString()
        }

        dialogView.findViewById<ImageView>(R.id.subIv).setOnClickListener {
            parseWidthText()
            adjustValue -= 0.5f
            widthTv.text = adjustValue.toString()
        }

        dialog.setContentView(dialogView)

        return dialog
    }

    private lateinit var widthTv: TextView
    /**
     * Empty text or a lone sign counts as 0; any other text is converted with toFloat.
     */
    private fun parseWidthText() {
        val s = widthTv.text.toString()
        adjustValue = if (s == "" || s == "+" || s == "-") 0f else s.toFloat()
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

}
