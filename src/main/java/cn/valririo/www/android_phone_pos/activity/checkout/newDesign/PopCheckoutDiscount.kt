/*
 * Lets the cashier set a whole-order discount at checkout, either as a percent or as the amount to
 * pay after discount, with a number keyboard fragment feeding whichever field is selected. At most
 * one text watcher is attached at a time. selectPercentMode and selectAmountMode swap the keyboard
 * binding and the watchers, so code that writes into the other field never feeds back into the
 * selling state. Each edit writes CheckoutSellingState and calls delayRecalculateDiscount, and a
 * RefreshEvent of type 19 then fills the opposite field from the recalculated results. A keyboard
 * action checks the entered values against the cannot-discount amount, the lowest discount and the
 * lowest price, and asks another cashier to authorize when a limit is passed; cancel restores the
 * values captured in onFirstFocus.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.common.util.ViewUtil
import app.util.DeviceUtil as DiscountUtil
import app.util.NumberUtils as NumUtil
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.discountAmount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.getCurrentDiscount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.getLowestDiscount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.getCannotDiscountAmount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.getLowestPrice
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.getSellingData
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.getTicketInfo
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.getCanDiscountAmount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.manualDiscount as applyTargetDiscount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.originalAmount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.setLowestDiscount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSellingState.setLowestPrice
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.vo.SdkCashier
import com.squareup.otto.Subscribe
import java.math.BigDecimal

class PopCheckoutDiscount : PopBaseActivity(), View.OnClickListener {
    /**
     * Percent in force when the popup opened, where 100 means no percent discount. onFirstFocus
     * replaces it from the "discount" extra, and finishWithCancel uses it to choose what to
     * restore.
     */
    private var originalDiscount: BigDecimal? = NumUtil.ONE_HUNDRED
    /**
     * Snapshot of entirePrice and payPoint taken in onFirstFocus. finishWithCancel writes both
     * back only when originalDiscount is null or 100.
     */
    private var savedAmount: BigDecimal? = null
    private var savedPayPoint: BigDecimal? = BigDecimal.ZERO

    /**
     * Assigned in onCreate. selectAmountMode and selectPercentMode bind it, so they must not run
     * before onCreate has found the fragment.
     */
    lateinit var keyboardFragment: GenNumberKeyboardFragment

    /**
     * Attached to discount_percent_tv only while percent mode is selected.
     */
    private val percentWatcher = PercentTextWatcher()
    /**
     * Attached to amount_after_discount_tv only while amount mode is selected. It turns the typed
     * amount into a whole-order price override.
     */
    private val amountWatcher = object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // When nothing in the order can be discounted, the typed text stays in the field but
            // the selling state is left untouched, and only a toast is shown.
            if (getCanDiscountAmount().compareTo(BigDecimal.ZERO) > 0) {
                val amount = NumUtil.parseDecimal(s.toString())
                val percentTv = findViewById<TextView>(R.id.discount_percent_tv)
                // Shows the discount read before delayRecalculateDiscount below; onRerunPromotion
                // overwrites it when event 19 arrives. percentWatcher is detached in this mode, so
                // this write does not apply a percent.
                percentTv.setText(NumUtil.formatDefault(getCurrentDiscount()))
                getSellingData()!!.defaultAmount = NumUtil.ONE_HUNDRED
                // An amount equal to originalAmount clears the override. With an original of 200,
                // typing 200 sets entirePrice to null, while typing 180 sets it to 180.
                if (amount.compareTo(originalAmount) != 0) {
                    getSellingData()!!.entirePrice = amount
                } else {
                    getSellingData()!!.entirePrice = null
                }
                getSellingData()!!.payPoint = BigDecimal.ZERO
                getTicketInfo()!!.delayRecalculateDiscount()
            } else {
                showToastRes(R.string.order_can_not_change_amount)
            }
        }
    }

    /**
     * Removes the percent watcher before adding the amount watcher, so from here on only amount
     * edits change the selling state.
     */
    private fun selectAmountMode() {
        findViewById<TextView>(R.id.discount_percent_header).isActivated = false
        findViewById<TextView>(R.id.amount_after_discount_header).isActivated = true

        keyboardFragment.bindInputView(findViewById<TextView>(R.id.amount_after_discount_tv))
        findViewById<TextView>(R.id.discount_percent_tv).removeTextChangedListener(percentWatcher)
        findViewById<TextView>(R.id.amount_after_discount_tv).addTextChangedListener(amountWatcher)
    }

    /**
     * Mirror of selectAmountMode: only percent edits change the selling state after this call.
     */
    private fun selectPercentMode() {
        findViewById<TextView>(R.id.amount_after_discount_header).isActivated = false
        findViewById<TextView>(R.id.discount_percent_header).isActivated = true

        keyboardFragment.bindInputView(findViewById<TextView>(R.id.discount_percent_tv))
        findViewById<TextView>(R.id.amount_after_discount_tv).removeTextChangedListener(amountWatcher)
        findViewById<TextView>(R.id.discount_percent_tv).addTextChangedListener(percentWatcher)
    }

    override fun onFirstFocus(): Boolean {
        //尝试取出原有折扣值并绑定
        originalDiscount = intent.getSerializableExtra("discount") as BigDecimal
        // The snapshot is taken before any field is filled, for finishWithCancel to restore.
        val sellingData = getSellingData()!!
        savedAmount = sellingData.entirePrice
        savedPayPoint = sellingData.payPoint
        // A percent other than 100 opens the popup in percent mode. Otherwise it opens in amount
        // mode, showing entirePrice if one is set and discountAmount if not.
        if (originalDiscount != null && originalDiscount!! != NumUtil.ONE_HUNDRED) {
            selectPercentMode()

            // selectPercentMode has already attached percentWatcher, so the percent text set next
            // fires it, which applies originalDiscount again and schedules a recalculation. The
            // amount text is written while amountWatcher is detached.
            findViewById<TextView>(R.id.amount_after_discount_tv).setText(NumUtil.formatDefault(sellingData.totalDiscount))
            findViewById<TextView>(R.id.discount_percent_tv).setText(NumUtil.formatDefault(originalDiscount))
            findViewById<TextView>(R.id.discount_percent_tv).isSelected = true
        } else {
            sellingData.entirePrice?.let {
                originalDiscount = NumUtil.ONE_HUNDRED
                findViewById<TextView>(R.id.discount_percent_tv).text = NumUtil.formatDefault(originalDiscount)

                // As below, the text is set before selectAmountMode, so filling the field does
                // not trigger amountWatcher.
                findViewById<TextView>(R.id.amount_after_discount_tv).setText(NumUtil.formatDefault(sellingData.entirePrice))
                selectAmountMode()
                findViewById<TextView>(R.id.amount_after_discount_tv).isSelected = true
            } ?: let {
                originalDiscount = NumUtil.ONE_HUNDRED
                findViewById<TextView>(R.id.discount_percent_tv).text = NumUtil.formatDefault(originalDiscount)

                findViewById<TextView>(R.id.amount_after_discount_tv).setText(NumUtil.formatDefault(discountAmount))
                selectAmountMode()
                findViewById<TextView>(R.id.amount_after_discount_tv).isSelected = true
            }
        }
        return super.onFirstFocus()
    }

    override fun finishWithCancel() {
        //取消时执行恢复
        if (originalDiscount == null || originalDiscount!! == NumUtil.ONE_HUNDRED) {
            // No percent was in force on entry, so the percent goes back to 100 and the amount
            // override and payPoint return to their snapshot.
            applyTargetDiscount(NumUtil.ONE_HUNDRED)
            getSellingData()!!.entirePrice = savedAmount
            getSellingData()!!.payPoint = savedPayPoint
        } else {
            // Only the entry percent is reapplied here; entirePrice and payPoint keep their
            // current values.
            applyTargetDiscount(originalDiscount!!)
        }
        // Recalculation runs in both branches before the popup closes.
        getTicketInfo()!!.delayRecalculateDiscount()
        super.finishWithCancel()
    }

    /**
     * Tapping a row switches the keyboard binding and the active watcher to that row.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amount_after_discount_ll -> {
                selectAmountMode()
            }

            R.id.discount_percent_ll -> {
                selectPercentMode()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_checkout_discount)

        // Registers with the bus so that onRerunPromotion receives RefreshEvent.
        registerBus()
        findViewById<TextView>(R.id.title_tv).setText(R.string.pay_order_discount)

        findViewById<LinearLayout>(R.id.amount_after_discount_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.discount_percent_ll).setOnClickListener(this)

        (fragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment).also { keyboardFragment = it }.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            // Every keyboard action is handled as confirm, and actionData is not read. The checks
            // run in order and the first one that fails ends the action, which leaves the popup
            // open for editing.
            override fun onAction(actionData: String) {
                val cannotDiscountAmount = getCannotDiscountAmount()
                val amountTv = findViewById<TextView>(R.id.amount_after_discount_tv)
                // The amount after discount may not fall below getCannotDiscountAmount(). This is
                // checked before the cashier limits.
                if (cannotDiscountAmount > NumUtil.parseDecimal(amountTv.getText().toString())) {
                    showToastText(ViewUtil.getString2(R.string.order_can_not_less_than) +
                            NumUtil.formatDefault(getCannotDiscountAmount()))
                } else {
                    // A lowestDiscount of 100 or more is never checked. Below 100, a lower percent
                    // needs approval; with a limit of 80, entering 70 opens the auth dialog.
                    if (getLowestDiscount() != null && getLowestDiscount()!! < 100) {
                        val percentText = findViewById<TextView>(R.id.discount_percent_tv).text.toString()
                        val discount = NumUtil.parseDecimal(percentText)
                        // Below the cashier's lowest discount: a cashier with enough rights has to confirm
                        if (BigDecimal(getLowestDiscount()!!).compareTo(discount) > 0) {
                            showToastText(getString(R.string.lowest_discount_warning, getLowestDiscount().toString(), NumUtil.formatDefault(DiscountUtil.convertDiscount(discount))))
                            // The dialog receives the entered percent. On approval, the approving
                            // cashier's lowest discount becomes the limit and the popup closes
                            // with RESULT_OK. onCancel does nothing, so the popup stays open.
                            val cashierAuthDialog = CashierAuthDialog.newInstance(222222L)
                            cashierAuthDialog.setDiscount(discount)
                            cashierAuthDialog.setAuthCallback(object : CashierAuthDialog.AuthCallback {
                                override fun onAuth(cashier: SdkCashier) {
                                    setLowestDiscount(cashier.getLowestDiscount())
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }

                                override fun onCancel() {
                                }
                            })
                            cashierAuthDialog.show(this@PopCheckoutDiscount)
                            return
                        }
                    }

                    // The price check reads the amount field whichever mode is active, just as the
                    // percent check above reads the percent field.
                    if (getLowestPrice() != null && getLowestPrice()!! > BigDecimal.ZERO) {
                        val amount = findViewById<TextView>(R.id.amount_after_discount_tv).text.toString()
                        val checkAmount = NumUtil.parseDecimal(amount)
                        // The discount is the original minus the entered amount. With 200 and 150
                        // it is 50, so a lowestPrice of 30 requires approval.
                        val discount = originalAmount.subtract(checkAmount)
                        if (getLowestPrice()!! < discount) {
                            showToastText(getString(R.string.lowest_price_warning, getLowestPrice().toString(), NumUtil.formatDefault(discount)))
                            // Works like the lowest-discount dialog, except that approval replaces
                            // the lowest price limit.
                            val cashierAuthDialog = CashierAuthDialog.newInstance(222223L)
                            cashierAuthDialog.setDiscount(discount)
                            cashierAuthDialog.setAuthCallback(object : CashierAuthDialog.AuthCallback {
                                override fun onAuth(cashier: SdkCashier) {
                                    setLowestPrice(cashier.getLowestPrice())
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }

                                override fun onCancel() {
                                }
                            })
                            cashierAuthDialog.show(this@PopCheckoutDiscount)
                            return
                        }
                    }
                    // Reached when no limit is set or none is passed. The watchers have already
                    // written the discount into the selling state, so confirming only closes with
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }

    /**
     * Preset buttons write a percent, and any other view id gives 100. selectPercentMode runs
     * first so the text write fires percentWatcher: tapping d85 applies 85 at once and schedules a
     * recalculation.
     */
    fun onDiscountClick(v: View?) {
        val discountStr: String = when (v?.id) {
            R.id.d98 -> "98"
            R.id.d95 -> "95"
            R.id.d90 -> "90"
            R.id.d88 -> "88"
            R.id.d85 -> "85"
            R.id.d80 -> "80"
            R.id.d70 -> "70"
            R.id.d60 -> "60"
            else -> "100"
        }

        selectPercentMode()
        findViewById<TextView>(R.id.discount_percent_tv).text = discountStr
    }

    @Subscribe
    fun onRerunPromotion(event: RefreshEvent) {
        // 19: promotions were recalculated
        if (event.type == 19) {
            // The mode decides which field is refreshed. In percent mode the amount field gets
            // totalDiscount; in amount mode the percent field gets the whole-order discount. The
            // refreshed field's watcher is detached, so these writes do not start another
            // recalculation.
            if (findViewById<TextView>(R.id.discount_percent_header).isActivated) {
                // The view writes are posted with runOnUiThread so they run on the main thread
                // whichever thread delivers the event.
                runOnUiThread { findViewById<TextView>(R.id.amount_after_discount_tv).text = NumUtil.formatDefault(getSellingData()!!.totalDiscount) }
            } else {
                runOnUiThread {
                    // The search goes item by item and stops at the first ENTIRE_DISCOUNT
                    // composite whose discount is not 100, which fills the field. If none is
                    // found, including when discountResult or its item list is null, the field
                    // shows 100.
                    val discountResult = getSellingData()!!.discountResult
                    discountResult?.getBasketItemDiscounts()?.let {
                        for (basketItemDiscount in it) {
                            if (basketItemDiscount.getDiscountComposites() != null && basketItemDiscount.getDiscountComposites().isNotEmpty()) {
                                for (discountComposite in basketItemDiscount.getDiscountComposites()) {
                                    if (discountComposite != null && discountComposite.getDiscount().compareTo(NumUtil.ONE_HUNDRED) != 0 && discountComposite.getDiscountType() == DiscountType.ENTIRE_DISCOUNT) {
                                        findViewById<TextView>(R.id.discount_percent_tv).text = NumUtil.formatDefault(discountComposite.getDiscount())
                                        return@runOnUiThread
                                    }
                                }
                            }
                        }
                    }
                    findViewById<TextView>(R.id.discount_percent_tv).text = "100"
                }
            }
        }
    }

    /**
     * A nested class rather than an inner one: it reads no activity state and works only through
     * the imported CheckoutSellingState functions. Each text change applies the parsed percent as
     * the manual discount and schedules a recalculation, and onRerunPromotion shows the result in
     * the amount field.
     */
    class PercentTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val discount = NumUtil.parseDecimal(s.toString())
            applyTargetDiscount(discount)
            getTicketInfo()!!.delayRecalculateDiscount()
        }
    }
}
