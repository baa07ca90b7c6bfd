/*
 * Popup where the cashier types the amount to pay with one pay method; the value goes back to the
 * caller as the "amount" extra. The caller passes the method, a starting amount and the amount
 * still to pay. For cash the screen also shows up to four suggested amounts to tap and a live
 * change figure. Confirmation comes from the number keyboard fragment's action. That action checks
 * the typed value against limits that depend on whether CheckoutSellingState has a reward applied,
 * then finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.core.base.util.CashSuggestUtils
import app.util.NumberUtils

import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.SdkCustomerPayMethod

import java.math.BigDecimal

class PopPayInputActivity : PopBaseActivity() {

    lateinit var keyboardFragment: GenNumberKeyboardFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_pay_input)

        // All three extras are cast without null checks, so the caller must always send them.
        val payMethod = intent.getSerializableExtra("payMethod") as SdkCustomerPayMethod
        val amount = intent.getSerializableExtra("amount") as BigDecimal
        val restAmount = intent.getSerializableExtra("restAmount") as BigDecimal

        // Pay method code 1: cash
        if (payMethod.code == 1) {
            // Splits the amount into whole hundreds and the remainder; e.g. 258.50 gives 2 and
            // 58.5.
            val suggest = CashSuggestUtils.suggest(amount.toInt() / 100, amount.toFloat() % 100)

            if (suggest.isNotEmpty()) {
                findViewById<Button>(R.id.suggest_1_btn).text = suggest[0].toString()
                // A button past the number of suggestions gets empty text, which onCashClick then
                // ignores.
                findViewById<Button>(R.id.suggest_2_btn).text = if (suggest.size > 1) suggest[1].toString() else ""
                findViewById<Button>(R.id.suggest_3_btn).text = if (suggest.size > 2) suggest[2].toString() else ""
                findViewById<Button>(R.id.suggest_4_btn).text = if (suggest.size > 3) suggest[3].toString() else ""
                findViewById<LinearLayout>(R.id.suggest_ll).visibility = View.VISIBLE
            }
        }


        // Looked up through the platform fragmentManager, so the keyboard must be a framework
        // fragment found under id keyboard_f.
        keyboardFragment = this.fragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment

        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                val inputStr = findViewById<TextView>(R.id.input_tv).text
                if (inputStr.isNullOrBlank()) {
                    showToastRes(R.string.input_first)
                    return
                }

                var payAmount = NumberUtils.parseDecimal(findViewById<TextView>(R.id.input_tv).text.toString())

                if (payAmount <= BigDecimal.ZERO) {
                    showToastText(getString(R.string.input_money_error))
                    return
                }

                // With a reward applied, a non-cash method may not push the non-cash total past
                // discountAmount; cash is not capped in this branch.
                if (CheckoutSellingState.isRewardApplied()) {

                    var maxPay = CheckoutSellingState.discountAmount.add(BigDecimal.ZERO)

                    if (payMethod.code != 1) {
                        // Subtracts what every non-cash method in the map already holds; e.g.
                        // discountAmount 100 with 30 on a card leaves maxPay 70, so typing 80 is
                        // refused.
                        for ((key, value) in CheckoutSellingState.getPayMethodAmounts()) {
                            val payCode = key.code
                            if (payCode == null || payCode != 1) {
                                maxPay -= value
                            }
                        }

                        if (payAmount > maxPay) {
                            showToastText(getString(R.string.max_money_str, NumberUtils.formatDefault(maxPay)))
                            return
                        }
                    }

                    // Pay method code 19: shopping card
                    if (payMethod.code == 19 && restAmount < payAmount) {
                        showToastText(getString(R.string.maximum_payment_for_shopping_card) + NumberUtils.formatDefault(restAmount))
                        return
                    }
                } else {
                    // Without a reward the starting amount is a minimum, and anything typed below
                    // it is refused.
                    if (payAmount < amount) {
                        showToastText(getString(R.string.mini_cash_str, NumberUtils.formatDefault(amount)))
                        return
                    }
                }


                // Written into the intent that started this activity, so the caller's other extras
                // come back together with the new amount.
                intent.putExtra("amount", payAmount)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        keyboardFragment.bindInputView(findViewById<TextView>(R.id.input_tv))

        if (payMethod.code == 1) {
            findViewById<TextView>(R.id.change_tv).text = "0"
            findViewById<RelativeLayout>(R.id.change_ll).visibility = View.VISIBLE

            // Attached before the input is filled further down, so the change figure is computed
            // at once instead of staying at "0".
            findViewById<TextView>(R.id.input_tv).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val money = NumberUtils.parseDecimal(s.toString())
                    // Change is the typed amount minus the rest amount; e.g. 100 against 82.50
                    // gives 17.5 before formatting, and typing less than the rest shows a negative
                    // figure.
                    findViewById<TextView>(R.id.change_tv).text = NumberUtils.formatDefault(money - restAmount)
                }
            })
        }

        findViewById<TextView>(R.id.title_tv).text = payMethod.apiName
        findViewById<TextView>(R.id.input_tv).text = NumberUtils.formatDefault(amount)
        findViewById<TextView>(R.id.max_amount_tv).text = getString(R.string.rest_pay_amount, NumberUtils.formatDefault(restAmount))
    }

    fun onCashClick(view: View?) {
        // Empty suggestion buttons are skipped so a tap on one cannot blank the input.
        if (view != null && view is Button) {
            if (view.length() > 0) {
                findViewById<TextView>(R.id.input_tv).text = view.text.toString()
            }
        }
    }

    override fun finishWithCancel() {
        // Cancels with the incoming intent as data, so the caller still gets its own extras back.
        setResult(RESULT_CANCELED, intent)
        finish()
    }
}
