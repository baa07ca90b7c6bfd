/*
 * Waits for a code typed by a hardware scanner and returns it to the caller, while showing the
 * amount due and an optional amount-change button. Codes arrive as InputEvent objects on the Otto
 * bus after onCreate calls registerBus; only events of type 0 finish the screen with RESULT_OK and
 * the code under "data". Results from screens it opens are handled exactly as in the camera
 * variant. The pay method's code picks which hint texts stay visible.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.util.NumberUtils
import com.squareup.otto.Subscribe
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.vo.SdkCustomerPayMethod
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_checkout_scanner.*
import me.grantland.widget.AutofitTextView

class CheckoutScannerActivity : BaseActivity(), View.OnClickListener {
    private lateinit var payMethod: SdkCustomerPayMethod
    private lateinit var suggestAmount: BigDecimal
    private var canChange: Boolean = false


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result here finishes the screen with RESULT_FIRST_USER only if the new amount is below
        // CheckoutSellingState's discount amount; a larger or equal amount, or a missing one,
        // keeps it open.
        if (requestCode == 217) {
            if (resultCode == Activity.RESULT_OK) {
                val changedAmount = data?.getSerializableExtra("amount") as? BigDecimal
                if (changedAmount != null && changedAmount < CheckoutSellingState.getDiscountAmount()) {
                    val intent = Intent().apply {
                        putExtra("payMethod", payMethod)
                        putExtra("amount", changedAmount)
                    }
                    setResult(Activity.RESULT_FIRST_USER, intent)
                    finish()
                }
            }
        } else if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                // The launching intent is returned, so its original extras travel back with the
                // typed code.
                val intent = getIntent()
                intent.putExtra("data", data?.getStringExtra("data"))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The flag is checked again because mdf_tv is only made invisible, not removed.
            R.id.mdf_tv -> if (canChange) {
                ActivityNavigator.openPayInput(this, payMethod, suggestAmount, suggestAmount)
            }
            R.id.manual_input_tv -> ActivityNavigator.openCheckoutCodeInput(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ViewUtil.getColor2(R.color.checkoutScannerPrimary)
            window.navigationBarColor = ViewUtil.getColor2(R.color.checkoutScannerPrimary)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_scanner)
        payMethod = intent.getSerializableExtra("payMethod") as SdkCustomerPayMethod
        suggestAmount = intent.getSerializableExtra("amount") as BigDecimal
        canChange = intent.getBooleanExtra("canChange", false)
        title_ll.findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.infrared_scanner)
        // Replaced by setOnClickListener(this) below, which routes manual input through onClick.
        manual_input_tv.setOnClickListener {
            ActivityNavigator.openCheckoutCodeInput(this)
        }

        currency_tv.text = AppConstants.currencySymbol
        amount_tv.text = NumberUtils.formatDefault(suggestAmount)
        mdf_tv.visibility = if (canChange) View.VISIBLE else View.INVISIBLE

        mdf_tv.setOnClickListener(this)
        manual_input_tv.setOnClickListener(this)

        // For code 11, wx_tv and the spacer are removed and the hint row keeps its space but is
        // hidden; for code 13, alipay_tv is removed instead. Any other code leaves all hints
        // shown.
        if (payMethod.code == 11) {
            hint_ll.visibility = View.INVISIBLE
            wx_tv.visibility = View.GONE
            space_v.visibility = View.GONE
        } else if (payMethod.code == 13) {
            hint_ll.visibility = View.INVISIBLE
            alipay_tv.visibility = View.GONE
            space_v.visibility = View.GONE
        }
        // Subscription must happen before any scanner input, or onKeyboardEvent never receives it.
        registerBus()
        hardwareFocusEnabled = true
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark)
            window.navigationBarColor = ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark)
        }

        super.onDestroy()
    }

    /**
     * Called through the Otto bus for each posted InputEvent; events of other types are ignored
     * and isFinishing blocks a second result after the first code.
     */
    @Subscribe
    fun onKeyboardEvent(inputEvent: InputEvent) {
        if (!isFinishing) {
            if (inputEvent.type == 0) {
                val intent = getIntent()
                intent.putExtra("data", inputEvent.data)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
