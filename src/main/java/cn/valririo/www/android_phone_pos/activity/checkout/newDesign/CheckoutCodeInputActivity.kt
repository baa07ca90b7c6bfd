/*
 * Collects a code of at least 16 characters, typed on an embedded number keyboard fragment or on
 * hardware keys, and returns it as the activity result under "data". The pay method and amount
 * extras given at launch are carried back under the same keys, so the caller can resume its
 * payment step with them.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.util.DeviceUtil
import cn.valririo.www.vo.SdkCustomerPayMethod
import kotlinx.android.synthetic.main.activity_checkout_code_input.*
import java.io.Serializable
import java.math.BigDecimal

class CheckoutCodeInputActivity : BaseActivity() {

    lateinit var keyboardFragment: GenNumberKeyboardFragment


    private var payMethod: SdkCustomerPayMethod? = null

    private var paymentAmount: BigDecimal? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status and navigation bar color setters exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = AndroidUtil.getColor(R.color.checkoutScannerPrimary)
            window.navigationBarColor = AndroidUtil.getColor(R.color.checkoutScannerPrimary)
        }
        // With a focusable window, this flag keeps the system soft keyboard from attaching, so
        // typing goes through the keyboard fragment or hardware keys.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_code_input)

        // Either extra may be absent, which leaves the field null and leaves that key out of the
        // result.
        payMethod = intent.getSerializableExtra("payMethod") as SdkCustomerPayMethod?
        paymentAmount = intent.getSerializableExtra("amount") as BigDecimal?

        title_tv.setText(R.string.choose_hand_input)

        keyboardFragment = fragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment
        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                submitCode()
            }
        })
        keyboardFragment.bindInputView(code_et)

        code_et.requestFocus()
        // Enter-type keys are consumed on both down and up but submit only on down, so one press
        // submits once; other keys fall through to normal handling.
        code_et.setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    submitCode()
                }
                true
            } else {
                false
            }
        }
    }


    /**
     * Text shorter than 16 characters is cleared with a message and the activity stays open;
     * otherwise RESULT_OK is set and the activity closes.
     */
    private fun submitCode() {
        if (code_et.length() < 16 || DeviceUtil.isFastClick()) {
            showShortMessage(R.string.input_correct_code)
            code_et.setText("")
            return
        }

        val result = Intent()
        result.putExtra("data", code_et.text.toString())
        payMethod?.run { result.putExtra("payMethod", payMethod as Serializable) }
        paymentAmount?.run { result.putExtra("amount", paymentAmount as Serializable) }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object
}
