/*
 * Shows a popup in which the cashier picks how many customer points to exchange for money on the
 * current sale. onCreate reads the incoming points, the point cap and the money cap from the
 * intent, then lowers the point cap to the customer's point balance from the discount result. Each
 * edit of the point field goes through the TextWatcher into the shared sale data (payPoint,
 * pointMode) and schedules a discount recalculation. The resulting CaculateEvent refreshes the
 * exchanged amount and may close the popup. The chosen points return to the caller as the float
 * extra "usePoint".
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import app.log.Logger
import app.util.NumberUtils
import butterknife.ButterKnife
import com.squareup.otto.Subscribe
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.RamState
import cn.valririo.www.otto.CaculateEvent
import java.math.BigDecimal

class PopPointExMoneyActivityNew : PopBaseActivity() {
    /**
     * Bound in onCreate to the keyboard fragment that types into point_et; the TextWatcher also
     * uses it to delete an over-limit keystroke.
     */
    lateinit var keyboardFragment: GenNumberKeyboardFragment
    /**
     * Points the caller passed in; finishWithCancel writes this value back so cancelling restores
     * the earlier choice.
     */
    private var usePoint = 0.0f
    /**
     * Upper limit for typed points: the intent's "maxPoint" value, lowered to the customer's
     * available points.
     */
    private var maxPoint = 0.0f
    private var selectedPoint = 0.0f

    /***
     * 最大金额
     */
    private var maxMoney: BigDecimal? = null
    private val zeroAmount = BigDecimal.ZERO

    override fun finishWithCancel() {
        val openingPoint = BigDecimal(usePoint.toDouble())

        // Zero or more sets pointMode 1 and schedules a recalculation before closing; a negative
        // value sets pointMode 0 and returns without closing.
        RamState.sessionData.saleData.payPoint = openingPoint
        if (!(openingPoint.compareTo(BigDecimal.ZERO) >= 0)) {
            RamState.sessionData.saleData.pointMode = 0
            return
        }

        RamState.sessionData.saleData.pointMode = 1
        RamState.sessionData.delayRecalculateDiscount()
        super.finishWithCancel()
    }

    @Subscribe
    fun onCaculateEvent(event: CaculateEvent) {
        Logger.printChunked("PayPointExFragment onCaculateEvent appliedMoneyFromCustomerPoint = " + RamState.sessionData.saleData.serviceAmount)
        findViewById<TextView>(R.id.ex_money_tv).text = NumberUtils.formatDefault(RamState.sessionData.saleData.serviceAmount)

        // Once a reward is applied, only the displayed amount is refreshed and the popup stays
        // open.
        if (CheckoutSellingState.isRewardApplied()) return
        // If the exchanged amount is below maxMoney, for example 8.00 against 10.00, points are
        // cleared and the popup closes through the base cancel, which skips the override that
        // would restore usePoint.
        if (RamState.sessionData.saleData.serviceAmount < maxMoney!!) {
            showToastRes(R.string.point_not_enough)
            RamState.sessionData.saleData.payPoint = BigDecimal.ZERO
            RamState.sessionData.saleData.pointMode = 0
            RamState.sessionData.delayRecalculateDiscount()
            super.finishWithCancel()
            return
        }

        // Text that does not parse as a float returns 0 points.
        val pointStr = findViewById<TextView>(R.id.point_et).text.toString()
        var point = 0f
        try {
            point = pointStr.toFloat()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        val result = Intent()
        result.putExtra("usePoint", point)
        setResult(Activity.RESULT_OK, result)
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_point_ex_money_new)
        ButterKnife.bind(this)
        registerBus()

        // 显示货币符号
        findViewById<TextView>(R.id.currency_tv).text = AppConstants.currencySymbol
        usePoint = intent.getFloatExtra("usePoint", 0f)
        selectedPoint = usePoint
        // A missing or non-BigDecimal "maxPoint" extra gives a cap of 0.
        maxPoint = (intent.getSerializableExtra("maxPoint") as? BigDecimal)?.toFloat() ?: 0f
        maxMoney = intent.getSerializableExtra("maxMoney") as BigDecimal
        val promotionCalculationResult = RamState.sessionData.saleData.discountResult
        val customerPointBalance = promotionCalculationResult.discountOptimization.resolveResult().appliedCustomerPoint.toFloat()
        // 最多可使用额度不能大于可用额度
        if (maxPoint > customerPointBalance) {
            maxPoint = customerPointBalance
        }

        // With nothing chosen yet, the maximum usable points are preselected.
        if (selectedPoint == 0f && maxPoint > 0) {
            selectedPoint = maxPoint
        }

        findViewById<TextView>(R.id.available_point_tv).text = getString(R.string.available_point, maxPoint.toString())

        keyboardFragment = fragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment
        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                val pointStr = findViewById<TextView>(R.id.point_et).text.toString()
                var point = 0f
                try {
                    point = pointStr.toFloat()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                // Confirming more points than the cap shows a toast and keeps the popup open.
                if (maxPoint < point) {
                    showToastText(getString(R.string.beyond_customer_point, NumberUtils.formatFloat(maxPoint)))
                    return
                }

                // The elvis result is compared with 0, so only a negative maxMoney blocks
                // confirming; a null maxMoney counts as 0 and passes.
                if (maxMoney?.compareTo(zeroAmount) ?: 0 < 0) {
                    showToastText(getString(R.string.order_max_ex_money, NumberUtils.formatDefault(maxMoney!!)))
                    return
                }

                val result = Intent()
                result.putExtra("usePoint", point)
                setResult(Activity.RESULT_OK, result)
                finish()
            }
        })
        keyboardFragment.bindInputView(findViewById(R.id.point_et))

        findViewById<TextView>(R.id.point_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val inputString = s.toString()
                Logger.printChunked("TextWatcher input = $inputString")
                val point = NumberUtils.parseDecimal(inputString)
                val floatValue = point.toFloat()

                // Typing past the cap removes the last character: with a cap of 300, typing "3005"
                // deletes back to "300", and that edit runs this watcher again.
                if (floatValue > maxPoint) {
                    showToastText(getString(R.string.beyond_customer_point, NumberUtils.formatFloat(maxPoint)))
                    if (inputString.isNotEmpty()) {
                        keyboardFragment.delete()
                    }
                    return
                }

                // Every accepted value is written to the shared sale data at once, so the discount
                // is recalculated while typing.
                RamState.sessionData.saleData.payPoint = point
                if (!(point.compareTo(BigDecimal.ZERO) >= 0)) {
                    RamState.sessionData.saleData.pointMode = 0
                    return
                }

                RamState.sessionData.saleData.pointMode = 1
                RamState.sessionData.delayRecalculateDiscount()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // This runs after the watcher is attached, so the preselected points pass the same checks
        // and reach the sale data.
        findViewById<TextView>(R.id.point_et).text = "" + selectedPoint.toString()
    }
}
