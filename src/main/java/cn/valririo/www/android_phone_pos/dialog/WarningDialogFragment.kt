/*
 * Builds a warning dialog with a title, a confirm button and an optional cancel button, and
 * reports the user's choice to the inherited listener. The factory methods store the title and
 * confirm text in the fragment's arguments. The setters must be called before the dialog is shown,
 * because onCreateDialog reads every option once. Confirm and Enter lead to onOpenSettings(null),
 * the cancel button and cancel events lead to onCancel2, and the key listener consumes Back.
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
import app.util.DeviceUtil

class WarningDialogFragment : BaseDialogFragment() {

    /** Text of the cancel button; null keeps the layout's text. */
    private var cancelText: String? = null

    /** Replaces the confirm button's text (set before the dialog is shown). */
    fun setConfirmText(text: String) {
        // Adds to any existing arguments, so the title stored by newInstance is kept; a new Bundle
        // is made only when no arguments were set.
        val args = arguments ?: Bundle()
        args.putString(KEY_CONFIRM_TEXT, text)
        arguments = args
    }

    /** Replaces the cancel button's text (set before the dialog is shown). */
    fun setCancelText(text: String) {
        cancelText = text
    }

    /** When true, only the confirm button is shown (the cancel button is hidden). */
    private var singleButton = false

    /** Shows only the confirm button when [single] is true (set before the dialog is shown). */
    fun setSingleButton(single: Boolean) {
        singleButton = single
    }

    /** Whether Back and other cancel paths may close the dialog. */
    fun setDismissible(dismissible: Boolean) {
        isCancelable = dismissible
    }

    override fun onCancel(dialog: DialogInterface) {
        // The listener is notified before the base class runs, whichever cancel path triggered it.
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val attributes = dialog.window!!.attributes
        // Moves the window 150 dp from its gravity position; y is in pixels, so the value is
        // converted.
        attributes.y = AndroidUtil.dpToPx(150)
        dialog.window!!.attributes = attributes

        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, because the dialog hosts this view through setContentView
        // below.
        val view = inflater.inflate(R.layout.wholesale_dialog_warning, null, false)
        val titleTv = view.findViewById<TextView>(R.id.titleTv)
        val cancelBtn = view.findViewById<Button>(R.id.cancelBtn)
        val confirmBtn = view.findViewById<Button>(R.id.confirmBtn)

        // The !! requires the fragment to have been built through newInstance; a missing confirm
        // text leaves the button label empty.
        val title = arguments!!.getString(KEY_TITLE)
        val confirmText = arguments!!.getString(KEY_CONFIRM_TEXT)
        titleTv.text = title
        confirmBtn.text = confirmText
        // The layout's cancel text is replaced only when setCancelText was called.
        cancelText?.let { cancelBtn.text = it }
        if (singleButton) cancelBtn.visibility = android.view.View.GONE

        // dismiss() does not go through onCancel, so onCancel2 fires once, from here.
        cancelBtn.setOnClickListener {
            dismiss()
            listener?.onCancel2()
        }
        confirmBtn.setOnClickListener {
            dismiss()
            listener?.onOpenSettings(null)
        }

        dialog.setContentView(view)

        // Only ACTION_DOWN is handled, so one key press acts once and not again on ACTION_UP;
        // returning true consumes the key.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Enter reuses the confirm click, so it dismisses and notifies the listener
                    // exactly as a tap would.
                    KeyEvent.KEYCODE_ENTER -> {
                        // 触发确认按钮的点击事件
                        confirmBtn.performClick()
                        true
                    }

                    KeyEvent.KEYCODE_ESCAPE -> {
                        DeviceUtil.guard(cancelBtn)
                        // Escape closes the dialog without calling the listener, since dismiss()
                        // skips onCancel.
                        dismiss()
                        true
                    }

                    KeyEvent.KEYCODE_BACK -> {
                        // 按键拦截，不退出弹窗
                        true
                    }

                    else -> false
                }
            } else {
                false
            }
        }

        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Width comes from a dimension resource and is applied once the dialog's window exists and
        // is showing; the height wraps the content.
        dialog!!.window!!.setLayout(AndroidUtil.getDimen(R.dimen.wholesale_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {

        private const val KEY_TITLE = "title"

        private const val KEY_CONFIRM_TEXT = "confirmText"

        fun getKeyTitle(): String {
            return KEY_TITLE
        }

        fun getKeyConfirmText(): String {
            return KEY_CONFIRM_TEXT
        }

        /**
         * Stores both texts under the same keys that onCreateDialog reads back.
         */
        fun newInstance(title: String, confirmText: String): WarningDialogFragment {
            val dialog = WarningDialogFragment()

            val args = Bundle()
            args.putString(getKeyTitle(), title)
            args.putString(getKeyConfirmText(), confirmText)
            dialog.arguments = args
            return dialog
        }

        /** A title and a description (string resources) over the plain "confirm" button. */
        @JvmStatic
        fun newInstance(titleRes: Int, descRes: Int): WarningDialogFragment {
            // Title and description share the one title TextView, joined by a newline.
            return newInstance(AndroidUtil.getString(titleRes) + "\n" + AndroidUtil.getString(descRes))
        }

        /** A message with the plain "confirm" button. */
        @JvmStatic
        fun newInstance(message: String): WarningDialogFragment {
            return newInstance(message, AndroidUtil.getString(R.string.confirm))
        }

        @JvmStatic
        fun getInstance(message: String): WarningDialogFragment {
            return newInstance(message)
        }
    }
}
