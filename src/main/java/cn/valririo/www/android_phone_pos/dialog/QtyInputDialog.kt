/*
 * Lets the user type or step a quantity as a BigDecimal, starting from the value a factory put in
 * the arguments. The EditText holds the working value: each step or confirm first reads it back
 * into qty through parseInputText, so typed edits and button steps combine. The OK button, the
 * Enter key and the keyboard's Done action all confirm the same way: they send qty to the
 * listener's onOpenSettings in an intent under "qty", then dismiss. The close and cancel buttons
 * and Escape call dismiss, which does not run onCancel, so the listener hears nothing from them.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.util.DeviceUtil
import app.util.NumberUtils
import java.math.BigDecimal

class QtyInputDialog : BaseDialogFragment() {
    /**
     * Working quantity; replaced from the arguments in onCreateDialog and from the text before
     * each step or confirm.
     */
    var qty = BigDecimal.ZERO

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

        // Arguments must come from newInstance or newInstanceWithTitle. The qty entry is required;
        // the title is null when newInstance was used.
        val title = arguments.getString("title")
        qty = arguments.getSerializable("qty") as BigDecimal

        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView = layoutInflater.inflate(R.layout.wholesale_dialog_qty_input, null, false)
        val titleTv = dialogView.findViewById<TextView>(R.id.titleTv)
        val closeIv = dialogView.findViewById<ImageView>(R.id.closeIv)
        val addIv = dialogView.findViewById<ImageView>(R.id.addIv)
        val subIv = dialogView.findViewById<ImageView>(R.id.subIv)
        val cancelBtn = dialogView.findViewById<Button>(R.id.cancelBtn)
        val okBtn = dialogView.findViewById<Button>(R.id.okBtn)
        inputEt = dialogView.findViewById(R.id.inputEt)
        inputEt.setText(NumberUtils.formatDecimal(qty))
        // Puts the cursor after the last character, so typing appends to the shown quantity.
        inputEt.setSelection(inputEt.length())
        inputEt.requestFocus()

        // Without a title, the layout's own title text stays.
        if (!title.isNullOrEmpty()) {
            titleTv.text = title
        }

        closeIv.setOnClickListener {
            dismiss()
        }

        cancelBtn.setOnClickListener {
            dismiss()
        }

        okBtn.setOnClickListener {
            val intent = Intent()
            parseInputText()
            intent.putExtra("qty", qty)
            listener?.onOpenSettings(intent)
            dismiss()
        }

        addIv.setOnClickListener {
            parseInputText()
            // Example: qty 2.5 becomes 3.5 before formatting; text the parser rejects counts as 0
            // and becomes 1.
            qty = qty.add(BigDecimal.ONE)
            inputEt.setText(NumberUtils.formatDecimal(qty))
        }

        subIv.setOnClickListener {
            parseInputText()
            // No lower bound is applied, so 0 steps down to -1.
            qty = qty.subtract(BigDecimal.ONE)
            inputEt.setText(NumberUtils.formatDecimal(qty))
        }

        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Same steps as the OK button: parse the text, send it, then dismiss.
                    KeyEvent.KEYCODE_ENTER -> {
                        val intent = Intent()
                        parseInputText()
                        intent.putExtra("qty", qty)
                        listener?.onOpenSettings(intent)
                        dismiss()
                        return@setOnKeyListener true
                    }

                    KeyEvent.KEYCODE_ESCAPE -> {
                        DeviceUtil.hideKeyboard(dialogView)
                        dismiss()
                        return@setOnKeyListener true
                    }

                    // Back is consumed, so it neither cancels nor dismisses the dialog.
                    KeyEvent.KEYCODE_BACK -> {
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        inputEt.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val intent = Intent()
                parseInputText()
                intent.putExtra("qty", qty)
                listener?.onOpenSettings(intent)
                dismiss()
                true
            } else false
        }

        dialog.setContentView(dialogView)

        return dialog
    }

    /**
     * Assigned in onCreateDialog; parseInputText and the step buttons must not run before that.
     */
    lateinit var inputEt: EditText
    private fun parseInputText() {
        val input = inputEt.text.toString()
        // Empty text, a lone sign and anything toBigDecimalOrNull rejects all become zero, so
        // parsing itself does not throw.
        qty = if (input == "" || input == "+" || input == "-") BigDecimal.ZERO else input.toBigDecimalOrNull() ?: BigDecimal.ZERO
    }

    override fun onResume() {
        super.onResume()
        // Applied on each resume, sizing the window to the fixed dialog width and its content's
        // height.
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
        /**
         * Stores the old quantity in the arguments under "qty", where onCreateDialog reads it
         * back.
         */
        fun newInstance(oldQty: BigDecimal): QtyInputDialog {
            val bundle = Bundle()
            bundle.putSerializable("qty", oldQty)
            val dialog = QtyInputDialog()
            dialog.arguments = bundle
            return dialog
        }

        fun newInstanceWithTitle(title: String, oldQty: BigDecimal): QtyInputDialog {
            val bundle = Bundle()
            bundle.putSerializable("qty", oldQty)
            bundle.putString("title", title)
            val dialog = QtyInputDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
