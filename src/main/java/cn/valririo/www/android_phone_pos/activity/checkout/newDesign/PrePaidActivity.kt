/*
 * Lets a cashier pay part or all of an amount with prepaid cards. The amount comes in through the
 * launching intent. Cards are looked up on the server, either by number typed on the embedded
 * keyboard or by text from the hardware input event. Each card found is checked and added to the
 * shared prepaidCards list. Tapping a card toggles its selection and sets how much it pays this
 * time, within the amount still uncovered. ok() returns the chosen cards and the total used to the
 * caller as the activity result.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.database.PrepaidCardRuleDao
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.request.ApiClient
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.PrepaidCard
import cn.valririo.www.otto.InputEvent
import app.util.DateUtil
import app.util.NumberUtils
import app.json.JsonHelper
import cn.valririo.www.vo.PrepaidCardCost
import com.squareup.otto.Subscribe
import hardware.device.HardwareManager
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

class PrePaidActivity : PopBaseActivity() {

    companion object

    /**
     * Time of the last accepted hardware input event, used to drop events that arrive within 500
     * ms of it.
     */
    private var lastKeyTime: Long = 0L
    /**
     * Set once at the end of onCreate from a cashier-auth check, so the keyboard listener sees its
     * final value only after creation.
     */
    private var manualQueryBlocked = false

    private lateinit var prePaidAdapter: PrePaidAdapter
    private var hardwareManager: HardwareManager? = null

    /**
     * Backs the adapter and is the only list read by updateTotals and ok(). Cards are appended
     * only after queryCard's checks pass.
     */
    val prepaidCards: MutableList<PrepaidCard> = ArrayList()

    /**
     * Amount the cards must cover. It is fixed in onCreate, and all per-card deductions are capped
     * against it.
     */
    var totalAmount: BigDecimal = BigDecimal.ZERO
        private set
    /**
     * Recomputed by updateTotals as the sum of thisTimeUse over selected cards, then returned by
     * ok().
     */
    private var useAmount: BigDecimal = BigDecimal.ZERO
    lateinit var keyboardFragment: GenNumberKeyboardFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pre_paid_input)

        // A missing or empty "paid_amount" extra goes through NumberUtils.parseBigDecimal, whose
        // result is added to zero.
        totalAmount = totalAmount.add(NumberUtils.parseBigDecimal(intent.getStringExtra("paid_amount")))
        updateTotals()

        keyboardFragment = fragmentManager.findFragmentById(R.id.keyboard_f) as GenNumberKeyboardFragment
        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                // When manualQueryBlocked is set, the keyboard's OK action does nothing and cards can
                // only arrive through the input event below.
                if (manualQueryBlocked) return
                if (findViewById<TextView>(R.id.input_tv).text.isNullOrBlank()) {
                    showShortMessage(R.string.input_first)
                } else {
                    // Zero and negative input are rejected before any server call is made.
                    if (NumberUtils.parseBigDecimal(findViewById<TextView>(R.id.input_tv).text.toString()) <= BigDecimal.ZERO) {
                        showShortMessage(getString(R.string.input_money_error))
                    } else {
                        queryCard(findViewById<TextView>(R.id.input_tv).text.trim().toString())
                    }
                }
            }
        })
        keyboardFragment.setOkButtonText(getString(R.string.history_order_pay_query))
        keyboardFragment.bindInputView(findViewById(R.id.input_tv))

        findViewById<TextView>(R.id.title_tv).text = getString(R.string.pre_paid_card)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_pre_paid).layoutManager = layoutManager
        prePaidAdapter = PrePaidAdapter(prepaidCards, object : PrepaidClickListener {
            override fun onClick(prepaidCard: PrepaidCard) {
                var total = BigDecimal.ZERO
                // Only a newly selected card gets a fresh share; deselecting keeps thisTimeUse,
                // but updateTotals ignores unselected cards. Example: total 100, selected cards
                // using 60, tapped card balance 50, so remain is 40 and the card uses 40.
                if (!prepaidCard.isSelect) {
                    for (card in prepaidCards) {
                        if (card.isSelect) total = total.add(card.thisTimeUse)
                    }
                    // Once selected cards cover the whole amount, no further card can be selected.
                    if (total >= totalAmount) {
                        showShortMessage(R.string.do_not_add_excess)
                        return
                    }
                    val remain = totalAmount.subtract(total)
                    prepaidCard.thisTimeUse = if (prepaidCard.balance >= remain) remain else prepaidCard.balance
                }
                prepaidCard.isSelect = !prepaidCard.isSelect
                prePaidAdapter.notifyDataSetChanged()
                updateTotals()
            }
        })
        findViewById<RecyclerView>(R.id.rv_pre_paid).adapter = prePaidAdapter

        hardwareEnabled = true
        // The manager is kept in a field so onDestroy can stop the same instance that was started
        // here.
        HardwareManager().apply {
            hardwareManager = this
            start()
        }

        manualQueryBlocked = RamState.hasCashierAuth(1356752201808131018L)
    }

    fun onCashClick(v: View?) {
        // Only Button views with non-empty text copy their label into the input field.
        if (v is Button && v.length() > 0) {
            findViewById<TextView>(R.id.input_tv).text = v.text.toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hardwareManager?.stop()
    }

    private fun updateTotals() {
        val ok = findViewById<Button>(R.id.ok_tv)
        // The OK button is hidden while the list is empty, since ok() would have nothing to
        // return.
        if (prepaidCards.isEmpty()) {
            ok.visibility = View.INVISIBLE
        } else {
            ok.visibility = View.VISIBLE
        }

        useAmount = BigDecimal.ZERO
        var count = 0
        for (card in prepaidCards) {
            if (card.isSelect) {
                count += 1
                useAmount = useAmount.add(card.thisTimeUse)
            }
        }

        findViewById<TextView>(R.id.total_amount).text = NumberUtils.formatAmount(totalAmount)
        // Example: total 100 with selected shares of 40 and 60 shows a remaining amount of 0 and a
        // count of 2.
        findViewById<TextView>(R.id.reamin_amount).text = NumberUtils.formatAmount(totalAmount - useAmount)
        findViewById<TextView>(R.id.use_cards).text = getString(R.string.has_use, count)
        findViewById<TextView>(R.id.input_tv).text == ""
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.input_tv).requestFocus()
    }

    fun queryCard(number: String) {
        ApiClient.prepare(this)
        val apiUrl: String = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/prepaidCard/queryPrepaidCard")
        // Copies the cached shared parameters so adding "number" leaves ApiUrls.CachedValues
        // unchanged.
        val params = HashMap(ApiUrls.CachedValues)
        params["number"] = number
        val tag = 111

        ApiClient.request(apiUrl, this, params, null, tag, object : ApiCallback {
            override fun success(response: ApiRespondData<*>) {
                dismissLoading()
                if (response.raw != null) {
                    // The card is read from the "data" field of the raw response. When raw is
                    // null, the only step is refocusing the input.
                    val queriedCard = JsonHelper.parseObject<PrepaidCard>(response.raw, "data", PrepaidCard::class.java)
                    if (queriedCard != null) {
                        var total = BigDecimal.ZERO
                        for (card in prepaidCards) {
                            if (card.isSelect) total = total.add(card.thisTimeUse)
                        }
                        // This has the same coverage check as the click listener. It stops a
                        // lookup once the amount is already covered by selected cards.
                        if (total >= totalAmount) {
                            showShortMessage(R.string.do_not_add_excess)
                            return
                        }
                        // Status 1 is treated as disabled, and any other or null status passes to
                        // the enable check.
                        if (queriedCard.status != null) {
                            val status = queriedCard.status
                            if (status == 1) {
                                //禁用
                                showShortMessage(R.string.prepare_card_disabled)
                                return
                            }
                        }

                        if (queriedCard.enable == 1) {
                            //有效
                            val ruleList = PrepaidCardRuleDao.getInstance().queryRules("uid=?", arrayOf(queriedCard.ruleUid.toString() + ""))
                            if (ruleList != null && ruleList.size > 0) {
                                queriedCard.sdkPrepaidCardRule = ruleList[0]
                                val beginDatetime = queriedCard.sdkPrepaidCardRule.beginDateTime
                                val endDatetime = queriedCard.sdkPrepaidCardRule.endDateTime
                                val nowDatetime = DateUtil.nowDateTimeStr()
                                // The card passes when the rule has no end time or
                                // DateUtil.compare(now, end) returns true. Otherwise it is
                                // reported as expired.
                                if (TextUtils.isEmpty(endDatetime) || DateUtil.compare(nowDatetime, endDatetime)) {
                                    if (!TextUtils.isEmpty(beginDatetime)) {
                                        val result = DateUtil.compare(beginDatetime, nowDatetime)
                                        // substring(0, 10) requires the begin string to have at
                                        // least 10 characters.
                                        val showBeginTime = beginDatetime.substring(0, 10)
                                        if (result) {
                                            //有效
                                        } else {
                                            showShortMessage(getString(R.string.card_is_not_yet_valid, showBeginTime))
                                            return
                                        }
                                    }
                                } else {
                                    //失效
                                    showShortMessage(getString(R.string.prepaid_card_expired))
                                    return
                                }
                            }
                            if (queriedCard.balance.compareTo(BigDecimal.ZERO) > 0) {
                                //有效余额
                                if (queriedCard.balance >= totalAmount - total) {
                                    queriedCard.thisTimeUse = totalAmount.subtract(total)
                                } else {
                                    queriedCard.thisTimeUse = queriedCard.balance

                                }
                            } else {
                                //无效余额
                                showShortMessage(R.string.lack_of_balance)
                                return
                            }

                            //判断是卡是否已经存在
                            clear(null)
                            if (prepaidCards.size > 0) {
                                for (prepaidCard in prepaidCards) {
                                    // Duplicates are detected by cardNumber. A repeat lookup is
                                    // discarded and the existing entry keeps its own share.
                                    if (prepaidCard.cardNumber == queriedCard.cardNumber) {//如果已经存在
                                        showShortMessage(getString(R.string.card_already_in_list))
                                        return
                                    }
                                }
                            }
                            // The new card keeps whatever isSelect value it was parsed with, and
                            // updateTotals counts it only if that value is true.
                            prepaidCards.add(queriedCard)
                            prePaidAdapter.notifyDataSetChanged()
                            updateTotals()
                        } else {
                            showShortMessage(getString(R.string.the_card_is_not_activated))
                        }
                    } else {
                        //提示搜索不到卡
                        showShortMessage(getString(R.string.prepaid_card_can_not_find))
                    }
                }
                findViewById<TextView>(R.id.input_tv).requestFocus()
            }

            // On failure only the loading indicator is dismissed and focus is restored, with no
            // message to the user.
            override fun error(response: ApiRespondData<*>) {
                dismissLoading()
                findViewById<TextView>(R.id.input_tv).requestFocus()
            }
        })
    }

    @Subscribe
    fun onKeyboardEvent(event: InputEvent) {
        when (event.type) {
            1 -> {
                // Events are dropped while the inherited hardwareSuspended flag is set or within
                // 500 ms of the last accepted one. Example: events at 1000, 1300 and 1500 ms lead
                // to queries at 1000 and 1500 only.
                if (!hardwareSuspended && System.currentTimeMillis() - lastKeyTime >= 500) {
                    lastKeyTime = System.currentTimeMillis()
                    val newText = event.data
                    if (newText != null && newText != "") {
                        // Text equal to what the field already shows is ignored, so a repeated
                        // event does not trigger a second lookup.
                        if (findViewById<TextView>(R.id.input_tv).text.toString() != newText) {
                            // Posting to the view moves the text update and query onto the UI
                            // thread, whatever thread delivered the event.
                            findViewById<TextView>(R.id.input_tv).post {
                                findViewById<TextView>(R.id.input_tv).text = newText
                                if (findViewById<TextView>(R.id.input_tv).length() > 0) {
                                    queryCard(findViewById<TextView>(R.id.input_tv).text.trim().toString())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called directly from queryCard with a null view, and this is the function that clears the
     * input field.
     */
    fun clear(v: View?) {
        findViewById<TextView>(R.id.input_tv).text = ""
        keyboardFragment.setText("")
    }

    fun ok(v: View?) {
        val prepaidCardCosts = ArrayList<PrepaidCardCost>()
        for (card in prepaidCards) {
            if (card.isSelect) {
                val cost = PrepaidCardCost()
                cost.amount = card.thisTimeUse
                cost.uid = card.uid
                cost.cardNumber = card.cardNumber
                // The balance sent back is the balance after this use. Example: balance 50 with a
                // use of 40 gives 10.
                cost.balance = card.balance.subtract(card.thisTimeUse)
                prepaidCardCosts.add(cost)
            }
        }
        if (prepaidCardCosts.size > 0) {
            // The extras are put on the activity's own launching intent, which is then returned as
            // the result.
            intent.putExtra("intent_pre_data", prepaidCardCosts)
            intent.putExtra("useAmount", useAmount)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // With no selected card, the activity stays open and asks the user to choose one.
            showShortMessage(R.string.pls_choose_prepaid_card)
            return
        }
    }

}
