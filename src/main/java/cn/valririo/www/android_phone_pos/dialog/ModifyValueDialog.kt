/*
 * Edits one decimal value in a dialog, either an amount (inputType 0) or a discount (inputType 1),
 * starting from the old value stored in the arguments. newInstanceWithNegative saves the value,
 * type and negative flag, and onCreateDialog reads them back, picks the title, and fills and
 * focuses the input with the keyboard forced open. OK, hardware Enter and the IME Done action all
 * call readInput, refuse a discount above 100 with a message, then send the value to
 * listener.onResult under "value" and dismiss. Close, Cancel and Escape dismiss without a result,
 * and onCancelled is sent only from onCancel.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager.LayoutParams
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.common.util.ViewUtil
import app.util.DeviceUtil
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import java.math.BigDecimal

/**
 * 修改金额或折扣的输入对话框
 *
 */
class ModifyValueDialog : BaseDialogFragment() {
    
    /**
     * Holds the old value until readInput replaces it with the parsed text; callers can read it
     * but not set it.
     */
    var value: BigDecimal = BigDecimal.ZERO
        private set
    /**
     * Assigned in onCreateDialog; readInput must not run before that.
     */
    lateinit var inputEt: EditText
    // 0: 修改金额, 1: 修改折扣
    var inputType: Int = 0
        private set
    /**
     * When true, the field also accepts a sign so negative numbers can be typed; otherwise the
     * layout's own input type stays.
     */
    private var negative: Boolean = false

    /**
     * Empty input becomes 0 for an amount and 100 for a discount, the highest discount accepted.
     * Text BigDecimal cannot parse, such as a lone "-" or ".", is treated the same as empty input.
     */
    private fun readInput() {
        val input = inputEt.text.toString()
        // Text that toBigDecimalOrNull accepted is parsed again below, e.g. "12.50" gives 12.50
        // with scale 2.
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

    companion object {
        fun newInstance(inputType: Int, oldValue: BigDecimal): ModifyValueDialog {
            // Plain entry with no sign input.
            return newInstanceWithNegative(inputType, oldValue, false)
        }

        fun newInstanceWithNegative(inputType: Int, oldValue: BigDecimal, negative: Boolean): ModifyValueDialog {
            val args = Bundle()
            // BigDecimal is Serializable, so the value can sit in the arguments bundle and is cast
            // back in onCreateDialog.
            args.putSerializable("value", oldValue)
            args.putInt("inputType", inputType)
            args.putBoolean("negative", negative)
            val dialog = ModifyValueDialog()
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Notifies before the base handling; the buttons call dismiss(), which does not pass
        // through here.
        listener?.onCancelled()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        val lp = window.attributes
        // Offsets the window 100dp along y from its gravity position, and the keyboard is forced
        // visible so typing can start at once.
        lp.y = ViewUtil.dipToPx(100)
        window.attributes = lp
        window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        // The arguments must have come from the factory; a fragment created any other way has no
        // bundle here.
        value = this.arguments.getSerializable("value") as BigDecimal
        inputType = this.arguments.getInt("inputType")
        negative = this.arguments.getBoolean("negative")
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.wholesale_dialog_checkout_input,
                null, false)
        val closeIv = view.findViewById<ImageView>(R.id.closeIv)
        val titleTv = view.findViewById<TextView>(R.id.titleTv)
        val cancelBtn = view.findViewById<Button>(R.id.cancelBtn)
        val okBtn = view.findViewById<Button>(R.id.okBtn)
        if (inputType == 0) {
            titleTv.text = ViewUtil.getString2(R.string.wholesale_modify_amount)
        } else {
            titleTv.text = ViewUtil.getString2(R.string.wholesale_modify_discount)
        }

        inputEt = view.findViewById(R.id.inputEt)
        if (negative) {
            // Replaces the layout's input type with signed decimal, so '-' can be typed.
            inputEt.inputType = InputType.TYPE_CLASS_NUMBER or
                InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        inputEt.setText(NumberUtils.formatDefault(value))
        // Puts the caret at the end so typing appends to the formatted old value.
        inputEt.setSelection(inputEt.length())
        inputEt.requestFocus()

        closeIv.setOnClickListener { dismiss() }
        cancelBtn.setOnClickListener { dismiss() }
        okBtn.setOnClickListener {
            readInput()
            // Only discounts are capped: 100.5 is refused and the dialog stays open, while 100
            // passes; amounts have no bound here.
            if (inputType == 1 &&
                    value > NumberUtils.ONE_HUNDRED) {
                showResourceMessage(R.string.wholesale_error_discount)
                return@setOnClickListener
            }
            Intent().apply {
                // The BigDecimal goes in as a Serializable extra and the listener gets it before
                // the dialog is dismissed.
                putExtra("value", value)
                listener?.onResult(this)
                dismiss()
            }
        }
        // Enter repeats the OK path, and Escape also hides the keyboard. Back is consumed, so the
        // back key neither cancels nor closes the dialog. Key-up events return false.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        readInput()
                        if (inputType == 1 &&
                                value > NumberUtils.ONE_HUNDRED) {
                            showResourceMessage(R.string.wholesale_error_discount)
                            return@setOnKeyListener true
                        }
                        Intent().apply {
                            putExtra("value", value)
                            listener?.onResult(this)
                            dismiss()
                        }
                        true
                    }
                    KeyEvent.KEYCODE_ESCAPE -> {
                        DeviceUtil.hideKeyboard(view)
                        dismiss()
                        true
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            } else {
                false
            }
        }
        // IME Done runs the same validate-and-send steps as OK; other actions return false so the
        // editor handles them.
        inputEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val intent = Intent()
                readInput()
                if (inputType == 1 &&
                        value > NumberUtils.ONE_HUNDRED) {
                    showResourceMessage(R.string.wholesale_error_discount)
                    return@setOnEditorActionListener true
                }
                intent.putExtra("value", value)
                listener?.onResult(intent)
                dismiss()
                true
            } else {
                false
            }
        }
        dialog.setContentView(view)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume: fixed width from the dimension resource, wrapped height.
        val window = dialog!!.window!!
        window.setLayout(ViewUtil.getDimensionPixelSize(R.dimen.wholesale_dialog_width),
                LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
