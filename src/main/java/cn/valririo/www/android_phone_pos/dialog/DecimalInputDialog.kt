/*
 * Lets the user type a decimal amount or discount and hands it back to the listener. The starting
 * value, the mode and whether a sign is allowed travel in the arguments Bundle built by create,
 * and onCreateDialog reads them back before any view uses them. The OK button, a hardware Enter
 * key and the keyboard's Done action all confirm with the same steps. parseInput turns the text
 * into value, and a discount above NumberUtils.MAX_DISCOUNT shows an error and keeps the dialog
 * open. Otherwise value goes to onOpenSettings in an Intent extra named value, and the dialog is
 * dismissed.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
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

//数字输入框
class DecimalInputDialog : BaseDialogFragment() {

    /**
     * Bound in onCreateDialog; reading it before then throws because it is lateinit.
     */
    lateinit var inputEt: EditText

    /**
     * Starts as the argument value and is replaced by parseInput on each confirm attempt. Callers
     * can read it, but only this class writes it.
     */
    var value = BigDecimal.ZERO
        private set

    /**
     * 0 selects amount mode. Any other value selects the discount title and default, and only 1
     * adds the discount cap check.
     */
    var inputType = 0
        private set

    private var negative = false

    companion object {
        /**
         * Same as create with negative false, so the text field keeps the input type given by the
         * layout.
         */
        fun newInstance(inputType: Int, oldValue: BigDecimal): DecimalInputDialog {
            return create(inputType, oldValue, false)
        }

        fun create(inputType: Int, oldValue: BigDecimal, negative: Boolean): DecimalInputDialog {
            val dialog = DecimalInputDialog()
            val args = Bundle()
            // BigDecimal is Serializable, which lets it ride in the arguments Bundle and come back
            // when the fragment is recreated.
            args.putSerializable("value", oldValue)
            args.putInt("inputType", inputType)
            args.putBoolean("negative", negative)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Only a real cancel reaches here. The close icon, cancel button and Escape call dismiss,
     * which does not run onCancel, so they end without any listener callback.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window!!.attributes = dialog.window!!.attributes.apply {
            y = AndroidUtil.dpToPx(100)
        }
        // Keeps the soft keyboard open as soon as the dialog shows, together with requestFocus
        // below.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        // Arguments are read here, so they must have been set by create; a missing value key would
        // fail the BigDecimal cast.
        value = arguments.getSerializable("value") as BigDecimal
        inputType = arguments.getInt("inputType")
        negative = arguments.getBoolean("negative")

        val dialogView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.wholesale_dialog_checkout_input, null, false)

        val closeIv = dialogView.findViewById<View>(R.id.closeIv) as ImageView
        val titleTv = dialogView.findViewById<View>(R.id.titleTv) as TextView
        val cancelBtn = dialogView.findViewById<View>(R.id.cancelBtn) as Button
        val okBtn = dialogView.findViewById<View>(R.id.okBtn) as Button

        titleTv.text = if (inputType == 0) {
            AndroidUtil.getString(R.string.wholesale_modify_amount)
        } else {
            AndroidUtil.getString(R.string.wholesale_modify_discount)
        }

        inputEt = dialogView.findViewById<View>(R.id.inputEt) as EditText
        if (negative) {
            // Adds the signed flag so a minus sign can be typed. Without negative, the layout
            // decides which characters the field accepts.
            inputEt.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        inputEt.setText(NumberUtils.format(value))
        // Places the cursor after the pre-filled text so typing appends to it.
        inputEt.setSelection(inputEt.length())
        inputEt.requestFocus()

        closeIv.setOnClickListener {
            dismiss()
        }

        cancelBtn.setOnClickListener {
            dismiss()
        }

        okBtn.setOnClickListener {
            parseInput()
            // Example: in discount mode, text above MAX_DISCOUNT leaves the dialog open with an
            // error, while value already holds the rejected number.
            if (inputType == 1 && value > NumberUtils.MAX_DISCOUNT) {
                showResourceMessage(R.string.wholesale_error_discount)
                return@setOnClickListener
            }

            val data = Intent()
            data.putExtra("value", value)
            listener?.onOpenSettings(data)
            dismiss()
        }

        // Only ACTION_DOWN events are acted on, so the matching key-up falls through and returns
        // false.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event == null) {
                return@setOnKeyListener false
            }

            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ESCAPE -> {
                        DeviceUtil.hideKeyboard(dialogView)
                        dismiss()
                        return@setOnKeyListener true
                    }
                    // Back is consumed and does nothing, so the back key neither cancels nor
                    // dismisses this dialog.
                    KeyEvent.KEYCODE_BACK -> {
                        return@setOnKeyListener true
                    }
                    // Mirrors the OK button so a hardware Enter confirms. The three confirm paths
                    // repeat the same steps and must change together.
                    KeyEvent.KEYCODE_ENTER -> {
                        parseInput()
                        if (inputType == 1 && value > NumberUtils.MAX_DISCOUNT) {
                            showResourceMessage(R.string.wholesale_error_discount)
                            return@setOnKeyListener true
                        }

                        val data = Intent()
                        data.putExtra("value", value)
                        listener?.onOpenSettings(data)
                        dismiss()
                        return@setOnKeyListener true
                    }
                    else -> return@setOnKeyListener false
                }
            }

            return@setOnKeyListener false
        }

        // Handles Done from the soft keyboard. The event argument is not used, and other actions
        // return false so the editor handles them.
        inputEt.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val intent = Intent()
                parseInput()
                if (inputType == 1 && value > NumberUtils.MAX_DISCOUNT) {
                    showResourceMessage(R.string.wholesale_error_discount)
                    return@setOnEditorActionListener true
                }

                intent.putExtra("value", value)
                listener?.onOpenSettings(intent)
                dismiss()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        dialog.setContentView(dialogView)
        return dialog
    }

    /**
     * Empty input becomes 0 for an amount and 100 for a discount. Any other text goes straight to
     * BigDecimal, so "12.5" becomes 12.5. Text that is not a number, such as a lone point or
     * minus sign, gets the same default as empty input.
     */
    private fun parseInput() {
        val input = inputEt.text.toString()
        // toBigDecimalOrNull only tests the text. When it succeeds, the same string is parsed
        // again by the BigDecimal constructor, so "-3" gives -3 when the field allows a sign.
        value = if (input.toBigDecimalOrNull() == null) {
            if (inputType == 0) {
                BigDecimal.ZERO
            } else {
                NumberUtils.DEFAULT_DISCOUNT
            }
        } else {
            BigDecimal(input)
        }
    }

    override fun onResume() {
        super.onResume()
        // Same sizing as the other dialogs: resource width, content height, applied on every
        // resume.
        dialog.window!!.setLayout(AndroidUtil.getDimen(R.dimen.wholesale_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
