/*
 * Turns taps on a custom numeric keypad into text in whichever TextView the host binds with
 * bindInputView. Each key press goes through onClick to append, delete or clearInput, which edit
 * inputBuffer and then copy it into the bound view. OK, close and system-keyboard requests go to
 * the ActionListener as the strings "OK", "CLOSE" and "SYSTEM_KEYBOARD". The number passed to
 * setActionType decides the OK label, which optional keys show and what the "00" key does, through
 * zeroButtonMode. setActionType, setInputType and setKeysLocked may be called before the view
 * exists, because onCreateView applies the stored values; lockKeys, performOkClick and
 * setOkButtonText need the view to exist already.
 */
package cn.valririo.www.android_phone_pos.activity.comm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.ButterKnife
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.log.Logger
import app.util.DeviceUtil
import app.util.StringUtil

class GenNumberKeyboardFragment : BaseFragment(), View.OnClickListener {
    /**
     * Read from the bound view in bindInputView; -1 means no length limit, and the limit counts
     * every character in the buffer, '+' included.
     */
    private var maxLength = 0
    private var previousText: String? = null
    private var actionListener: ActionListener? = null
    private var appendListener: AppendListener? = null
    // 1: "999" and confirm, 2: clear, 3: system keyboard, otherwise "00"
    private var zeroButtonMode = 0
    /**
     * Read only in onCreateView, so changing it affects the next view that is created, not the one
     * on screen.
     */
    private var keysLocked = false
    /**
     * Besides choosing the key layout, 3 turns on the rules for '+' in append and 10 makes the
     * num_fun key request the system keyboard.
     */
    private var actionType = 0
    /**
     * 1 forbids a decimal point: the dot key is disabled and append rejects '.'.
     */
    private var inputType = 0
    private var inputView: TextView? = null
    /**
     * Holds the text being typed; every edit changes this first and then copies it into inputView.
     */
    private val inputBuffer = StringBuffer(16)
    /**
     * While true, the next key other than '+' (or a delete) replaces the whole value instead of
     * adding to it.
     */
    private var firstInput = true
    private val fixedHeight = AndroidUtil.dp(20)
    /**
     * Highest number of digits allowed after the decimal point in the part being typed.
     */
    private var decimalDigits = 2

    interface ActionListener {
        fun onAction(action: String)
    }

    interface AppendListener {
        fun onAppend(text: String): Boolean
    }

    /**
     * Runs bindKeyListeners before anything else because the later steps expect the keys to exist
     * and be wired; a long press on delete clears the whole value.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.checkout_keyboard_new, container, false)
        bindKeyListeners()
        contentView!!.findViewById<ImageButton>(R.id.num_del).setOnLongClickListener {
            clearInput()
            true
        }
        if (inputType == 1) {
            contentView!!.findViewById<Button>(R.id.num_dot).isEnabled = false
        }
        setActionType(actionType)
        if (keysLocked) {
            lockKeys()
        }
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ButterKnife.unbind(this)
    }

    /**
     * Removes the highlight from the previously bound view, fills the buffer from the new view's
     * text, and sets firstInput so the first key replaces the value, which is shown selected.
     */
    fun bindInputView(view: TextView) {
        inputView?.isSelected = false
        inputView = view
        previousText = view.text.toString()
        if (inputBuffer.length > 0) inputBuffer.delete(0, inputBuffer.length)
        inputBuffer.append(view.text.toString())
        maxLength = AndroidUtil.getMaxLength(view)
        firstInput = true
        view.requestFocus()
        if (view.length() > 0) {
            if (view is EditText) view.selectAll()
            else view.isSelected = true
        }
    }

    /**
     * Replaces the buffer and the shown text together and selects the view again, so the next key
     * starts a new value.
     */
    fun setText(text: String) {
        if (inputBuffer.length > 0) inputBuffer.delete(0, inputBuffer.length)
        inputBuffer.append(text)
        firstInput = true
        inputView!!.text = text
        inputView!!.requestFocus()
        inputView!!.isSelected = true
    }

    /**
     * The value is always stored, but the dot key is only updated when the view exists and the
     * fragment is added.
     */
    fun setInputType(inputType: Int) {
        this.inputType = inputType
        val root = contentView ?: return
        if (!isAdded) return
        root.findViewById<Button>(R.id.num_dot).isEnabled = inputType != 1
    }

    /**
     * Case 8 briefly shows the add key and hides it again at the end, so the add key is visible
     * only in case 3.
     */
    fun setActionType(actionType: Int) {
        this.actionType = actionType
        val root = contentView ?: return
        if (!isAdded) return
        when (this.actionType) {
            0 -> {
                root.findViewById<Button>(R.id.ok_btn).setText(R.string.key_confirm)
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            1 -> {
                root.findViewById<Button>(R.id.ok_btn).setText(R.string.key_search)
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            -1 -> {
                root.findViewById<Button>(R.id.ok_btn).setText(R.string.back)
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            2 -> {
                root.findViewById<Button>(R.id.num_00).text = resources.getString(R.string.check_zero_recovery)
                root.findViewById<Button>(R.id.ok_btn).setText(R.string.key_confirm)
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
                zeroButtonMode = 1
            }
            3 -> {
                root.findViewById<Button>(R.id.num_add).visibility = View.VISIBLE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.VISIBLE
                root.findViewById<Button>(R.id.num_00).setText("C")
                zeroButtonMode = 2
            }
            5 -> {
                root.findViewById<Button>(R.id.ok_btn).setText(R.string.key_exit)
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            6 -> {
                root.findViewById<Button>(R.id.ok_btn).setText(R.string.key_choose)
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            7 -> {
                root.findViewById<Button>(R.id.ok_btn).setText(R.string.key_confirm)
                root.findViewById<Button>(R.id.num_00).setText(R.string.input_method)
                root.findViewById<Button>(R.id.num_00).textSize = 20f
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
                zeroButtonMode = 3
            }
            8 -> {
                root.findViewById<Button>(R.id.num_add).visibility = View.VISIBLE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.VISIBLE
                root.findViewById<Button>(R.id.num_00).setText("C")
                zeroButtonMode = 2
                root.findViewById<Button>(R.id.num_dot).visibility = View.GONE
                root.findViewById<ImageView>(R.id.num_close).visibility = View.VISIBLE
                root.findViewById<Button>(R.id.ok_btn).setText(R.string.check_coupon_ver)
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
            }
            9 -> {
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
                root.findViewById<Button>(R.id.num_00).setText("C")
                zeroButtonMode = 2
            }
            10 -> {
                root.findViewById<Button>(R.id.ok_btn).setText(R.string.key_search)
                root.findViewById<Button>(R.id.num_add).visibility = View.GONE
                root.findViewById<View>(R.id.num_add_dv).visibility = View.GONE
                root.findViewById<Button>(R.id.num_00).visibility = View.GONE
                root.findViewById<ImageButton>(R.id.num_fun).visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    fun getInputView(): TextView? = inputView

    fun setActionListener(actionListener: ActionListener) {
        this.actionListener = actionListener
    }

    fun setAppendListener(appendListener: AppendListener) {
        this.appendListener = appendListener
    }

    /**
     * Lets the host decide whether the next key replaces the current value or adds to it.
     */
    fun setFirstInput(firstInput: Boolean) {
        this.firstInput = firstInput
    }

    /**
     * The click goes through onClick, so it is ignored when no listener is set or
     * DeviceUtil.isBlocked() returns true.
     */
    fun performOkClick() {
        contentView!!.findViewById<Button>(R.id.ok_btn).performClick()
    }

    /**
     * Disables the digit, dot, 00, fun and delete keys, but leaves OK enabled, marked activated
     * and labelled "finish". num_add and num_close stay usable.
     */
    fun lockKeys() {
        val root = contentView!!
        root.findViewById<LinearLayout>(R.id.keyboard_bg_ll).isEnabled = false
        root.findViewById<LinearLayout>(R.id.num_pad_ll).isEnabled = false
        root.findViewById<Button>(R.id.num_1).isEnabled = false
        root.findViewById<Button>(R.id.num_4).isEnabled = false
        root.findViewById<Button>(R.id.num_7).isEnabled = false
        root.findViewById<Button>(R.id.num_00).isEnabled = false
        root.findViewById<ImageButton>(R.id.num_fun).isEnabled = false
        root.findViewById<Button>(R.id.num_2).isEnabled = false
        root.findViewById<Button>(R.id.num_5).isEnabled = false
        root.findViewById<Button>(R.id.num_8).isEnabled = false
        root.findViewById<Button>(R.id.num_0).isEnabled = false
        root.findViewById<Button>(R.id.num_3).isEnabled = false
        root.findViewById<Button>(R.id.num_6).isEnabled = false
        root.findViewById<Button>(R.id.num_9).isEnabled = false
        root.findViewById<Button>(R.id.num_dot).isEnabled = false
        root.findViewById<ImageButton>(R.id.num_del).isEnabled = false
        root.findViewById<ImageButton>(R.id.num_del).alpha = 0.3f
        root.findViewById<Button>(R.id.ok_btn).isActivated = true
        root.findViewById<Button>(R.id.ok_btn).setText(R.string.key_finish)
    }

    /**
     * Every key goes to this fragment's onClick, which tells them apart by view id.
     */
    fun bindKeyListeners() {
        val root = contentView!!
        root.findViewById<Button>(R.id.num_1).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_4).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_7).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_00).setOnClickListener(this)
        root.findViewById<ImageButton>(R.id.num_fun).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_2).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_5).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_8).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_0).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_3).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_6).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_9).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_dot).setOnClickListener(this)
        root.findViewById<ImageButton>(R.id.num_del).setOnClickListener(this)
        root.findViewById<Button>(R.id.ok_btn).setOnClickListener(this)
        root.findViewById<Button>(R.id.num_add).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.num_close).setOnClickListener(this)
    }

    /**
     * Checks are applied in order: first-key replacement, decimal rules, the '+' rule, then the
     * length limit. Any failed check drops the key without changing anything.
     */
    private fun append(c: Char) {
        if (inputView == null) return
        if (firstInput) {
            // Keeping the value when '+' comes first lets the user add a second amount to the
            // value already shown.
            if (c != '+') clearInput()
            firstInput = false
        }
        Logger.debug("inputType = $inputType")
        Logger.debug("append c = $c")
        var text = inputBuffer.toString()
        if (text.contains("+")) {
            // with a '+', only the part after it is checked against the decimal rules
            val parts = text.split("\\+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            text = if (parts.size > 1 && !StringUtil.isEmpty(parts[1])) parts[1] else ""
        }
        if ((inputType == 1 || text.contains(".")) && c == '.') return
        // In type 3, '+' is rejected when the buffer is empty or already contains '+' after its
        // first character, so at most one '+' is allowed and never at the start.
        if (actionType == 3 && (inputBuffer.length == 0 || inputBuffer.indexOf("+") > 0) && c == '+') return
        val dotIdx = text.indexOf(".")
        // With decimalDigits 2, "12.3" gives 4-2=2, so a digit is accepted; "12.34" gives 3, so it
        // is rejected. A '+' is let through even when the decimals are full.
        if (dotIdx > -1 && c != '+' && text.length - dotIdx > decimalDigits) return
        Logger.debug("maxLen = $maxLength")
        if (maxLength != -1 && maxLength <= inputBuffer.length) {
            inputView!!.isSelected = false
            return
        }
        inputBuffer.append(c)
        inputView!!.text = inputBuffer.toString()
        val tv = inputView
        // Puts the cursor at the end so it stays after the newly typed character.
        if (tv is EditText && tv.length() > 0) tv.setSelection(tv.length())
        appendListener?.onAppend(inputBuffer.toString())
        inputView!!.isSelected = false
    }

    /**
     * On the first key after binding, the whole value is selected, so delete clears it instead of
     * removing one character.
     */
    fun delete() {
        if (inputView == null) return
        Logger.debug("delete isFirstInput = $firstInput")
        if (firstInput) {
            clearInput()
            firstInput = false
        } else {
            if (inputBuffer.length > 0) inputBuffer.delete(0, inputBuffer.length)
            Logger.debug("inputView.getText().toString()")
            // Reads the text back from the view instead of trusting the buffer, so text changed
            // directly in the view is included before the last character is removed.
            inputBuffer.append(inputView!!.text.toString())
            if (inputBuffer.length > 0) {
                inputBuffer.deleteCharAt(inputBuffer.length - 1)
                inputView!!.text = inputBuffer.toString()
                val tv = inputView
                if (tv is EditText && tv.length() > 0) tv.setSelection(tv.length())
            }
        }
        inputView!!.isSelected = false
    }

    /**
     * firstInput is left unchanged, so callers decide whether the next key replaces or adds.
     */
    fun clearInput() {
        if (inputView == null) return
        if (inputBuffer.length > 0) inputBuffer.delete(0, inputBuffer.length)
        inputView!!.text = ""
        inputView!!.isSelected = false
    }

    fun clear() {
        clearInput()
    }

    /**
     * Digit, dot and add keys all go through append, so they follow the same decimal, '+' and
     * length rules.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.num_1 -> append('1')
            R.id.num_2 -> append('2')
            R.id.num_3 -> append('3')
            R.id.num_4 -> append('4')
            R.id.num_5 -> append('5')
            R.id.num_6 -> append('6')
            R.id.num_7 -> append('7')
            R.id.num_8 -> append('8')
            R.id.num_9 -> append('9')
            R.id.num_0 -> append('0')
            R.id.num_add -> append('+')
            R.id.num_dot -> append('.')
            R.id.num_del -> delete()
            R.id.num_00 -> when (zeroButtonMode) {
                1 -> {
                    // Writes "999" straight into the view without updating inputBuffer, then sends
                    // OK at once.
                    inputView!!.text = "999"
                    actionListener?.onAction("OK")
                }
                2 -> clearInput()
                3 -> actionListener?.onAction("SYSTEM_KEYBOARD")
                else -> { append('0'); append('0') }
            }
            R.id.num_close -> actionListener?.onAction("CLOSE")
            R.id.num_fun -> {
                // In every type other than 10 this key does nothing.
                if (actionType == 10) actionListener?.onAction("SYSTEM_KEYBOARD")
            }
            R.id.ok_btn -> {
                // Without a listener, or while DeviceUtil.isBlocked() returns true, the tap does
                // nothing.
                if (actionListener == null) return
                if (DeviceUtil.isBlocked()) return
                actionListener!!.onAction("OK")
            }
        }
    }

    /**
     * Needs the view to exist; a later setActionType or lockKeys call can overwrite this label.
     */
    fun setOkButtonText(text: String) {
        contentView!!.findViewById<Button>(R.id.ok_btn).text = text
    }

    /**
     * Only stores the flag; to lock a keypad that is already on screen, call lockKeys.
     */
    fun setKeysLocked(locked: Boolean) {
        keysLocked = locked
    }

    companion object {
        /**
         * Returns a fragment with default settings; configure it with the setters, which can run
         * before it is attached.
         */
        fun createFragment(): GenNumberKeyboardFragment = GenNumberKeyboardFragment()
    }
}
