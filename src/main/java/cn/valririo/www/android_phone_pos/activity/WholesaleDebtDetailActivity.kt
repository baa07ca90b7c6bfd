/*
 * Shows a wholesale customer's outstanding orders over a date range, totals them, lets the cashier
 * select orders for repayment, and opens a receipt for a tapped row. onCreate reads the intent and
 * wires the views, then onFirstFocus sends the debt query. Results come back through the event bus
 * in onHttpResponse, which rebuilds allOrders and refreshes the totals. allOrders is handed to the
 * adapter as its data list, and selectedOrders is shared by the row check icons, select-all, the
 * pay button and the summary. Search (2004) and settlement (2005) return through onActivityResult,
 * which clears the selection and reruns the query.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import cn.valririo.www.android_phone_pos.wholesale.ReceiptQueryService
import cn.valririo.www.android_phone_pos.wholesale.WholesaleCustomerRequests
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.NumberUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleDebtDetailInfo
import cn.valririo.www.vo.WholesaleOrder
import cn.valririo.www.vo.WholesaleQueryReceipt
import cn.valririo.www.vo.WholesaleReceiptResult

import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.wholesale_activity_debt_detail.*
import kotlinx.android.synthetic.main.wholesale_adapter_debt_detail.view.*

import java.math.BigDecimal
import java.util.ArrayList

/**
 * Screen-level state lives in the fields below; the inner adapter and view holder read and change
 * allOrders and selectedOrders directly.
 */
class WholesaleDebtDetailActivity : BaseActivity(), View.OnClickListener {

    private lateinit var debtDetailAdapter: DebtDetailAdapter
    /**
     * Rebuilt on every debt query response; when the customer has an opening debt, its first
     * element is a synthetic row whose orderNo is "INIT_DEBT_RETURN_MONEY".
     */
    private val allOrders = mutableListOf<WholesaleOrder>()
    /**
     * Declared as ArrayList because it is passed to putParcelableArrayListExtra; membership checks
     * use contains and remove, so they depend on WholesaleOrder equality.
     */
    private val selectedOrders = ArrayList<WholesaleOrder>()
    /**
     * Holds a date-only string; the time of day is appended when each request is built, and a
     * search result can replace it.
     */
    private lateinit var beginDate: String
    private lateinit var endDate: String
    private var searchSn: String? = null
    /**
     * Becomes true once a settlement returns RESULT_OK; back() then reports RESULT_OK to the
     * caller instead of cancelling.
     */
    private var settled = false
    private var wholesaleCustomer: WholesaleCustomer? = null

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class reports a restored instance, setup stops here, so no layout, bus
        // registration or intent arguments are set up in that case.
        if (restored) {
            return
        }
        setContentView(R.layout.wholesale_activity_debt_detail)
        // Registration must come before any request is sent so the @Subscribe handler receives the
        // responses.
        registerBus()
        readIntentArgs()
        initViews()
    }

    /**
     * Also called again after a search or a settlement to reload the list with the current
     * filters.
     */
    override fun onFirstFocus(): Boolean {
        showLoadingDefault()
        // Throws if the intent carried no "wholesaleCustomer" extra.
        val customerId = wholesaleCustomer!!.uid
        // Widens the day range to whole days: a day D is sent as "D 00:00:00" to "D 23:59:59".
        val beginDateWith00 = "$beginDate 00:00:00"
        val endDateWith23 = "$endDate 23:59:59"
        WholesaleCustomerRequests.queryCustomerDebtDetail(
            customerId, beginDateWith00, endDateWith23,
            searchSn, tag + "queryCustomerDebtDetail"
        )
        // The tag is registered so onHttpResponse accepts the reply; it must match the string
        // compared there exactly.
        addTag(tag + "queryCustomerDebtDetail")
        return super.onFirstFocus()
    }

    private fun readIntentArgs() {
        // The default range starts at DateRangeHelper.getYearsAgoDate(3) and ends at the year
        // period end.
        beginDate = DateRangeHelper.getYearsAgoDate(3)
        endDate = DateRangeHelper.getPeriodEnd(DateRangeHelper.TYPE_YEAR)
        wholesaleCustomer = intent.getParcelableExtra("wholesaleCustomer")
    }

    private fun initViews() {
        leftIv.setOnClickListener(this)
        rightIv.setOnClickListener(this)
        pay_btn.setOnClickListener(this)
        rightIv.setImageResource(R.mipmap.wholesale_icon_seach)
        empty_v.setEmptyImageVisible(false)
        titleTv.text = getString(R.string.wholeSale_debt_detail)
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        debt_detail_rv.layoutManager = llm
        //添加RecyclerView ItemDecoration
        debt_detail_rv.addItemDecoration(RecyclerViewItemDecoration(
            LinearLayoutManager.VERTICAL,
            AndroidUtil.getDimen(R.dimen.wholesale_padding),
            AndroidUtil.getDimen(R.dimen.wholesale_padding), AndroidUtil.getColor(R.color.line2)
        ))
        debtDetailAdapter = DebtDetailAdapter()
        debt_detail_rv.adapter = debtDetailAdapter
        // The position indexes allOrders, so a tap on the first row may refer to the synthetic
        // opening-debt entry.
        debtDetailAdapter.setOnItemClickListener { position ->
            val order = allOrders[position]
            requestReceipt(order.orderNo)
        }
        select_all_tv.setOnClickListener(this)
        pay_btn.setOnClickListener(this)
    }

    private fun requestReceipt(orderSn: String) {
        showLoadingDefault()
        val beginDateWith00 = "$beginDate 00:00:00"
        val endDateWith23 = "$endDate 23:59:59"
        val customerId: Long? = wholesaleCustomer?.uid // 客户ID
        // Uses the same date window as the list; customerId is null when no customer was passed.
        val receipt = WholesaleQueryReceipt(
            1, 1, 3, beginDateWith00, endDateWith23, null,
            customerId, orderSn
        )
        // Reuses the activity tag as prefix so the reply matches this.tag + "queryReceipt" in
        // onHttpResponse.
        val tagPrefix = "$tag"
        ReceiptQueryService.queryReceipts(receipt, tagPrefix + "queryReceipt")
        addTag(tagPrefix + "queryReceipt")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> back()
            R.id.rightIv -> {
                val intent = Intent(this@WholesaleDebtDetailActivity, WholesaleDebtDetailSearchActivity::class.java)
                intent.putExtra("argsBeginDate", beginDate)
                intent.putExtra("argsEndDate", endDate)
                intent.putExtra("argsSn", searchSn)
                intent.putExtra("argsType", 0)
                // Request code 2004 is what onActivityResult checks to adopt the returned range
                // and sn.
                startActivityForResult(intent, 2004)
            }
            R.id.pay_btn -> {
                // The permission check runs only after a non-empty selection; an empty selection
                // shows a warning whatever the permission.
                if (selectedOrders.isEmpty()) {
                    showShortMessage(R.string.wholesale_select_order_warn)
                } else if(CashierPermissions.hasLoginPermission(CashierPermissions.customerRepaymentKey)) {
                        val intent = Intent(
                            this@WholesaleDebtDetailActivity,
                            WholesaleOrderSettlementActivity::class.java
                        )
                        intent.putExtra("wholesaleCustomer", wholesaleCustomer)
                        intent.putParcelableArrayListExtra("wholesaleOrderList", selectedOrders)
                        // Request code 2005 marks a settlement; its OK result sets settled and
                        // reloads.
                        startActivityForResult(intent, 2005)
                    }else {
                    showShortMessage(R.string.wholesale_user_not_auth)
                }
            }
            R.id.select_all_tv ->{
                // Select-all copies every row, including the synthetic opening-debt row, and a
                // second tap clears everything.
                select_all_tv.isActivated = !select_all_tv.isActivated
                if (select_all_tv.isActivated) {
                    selectedOrders.clear()
                    selectedOrders.addAll(allOrders)
                    debtDetailAdapter.notifyDataSetChanged()
                } else {
                    selectedOrders.clear()
                    debtDetailAdapter.notifyDataSetChanged()
                }
                refreshSelectionSummary()
            }
        }
    }

    /**
     * Both the title back icon and the hardware back key end here, so the result always reflects
     * whether any settlement succeeded.
     */
    private fun back() {
        if (settled) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            finishWithCancel()
        }
    }

    /**
     * Consumes the back key so the default finish does not bypass back().
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Sums actualReceiveAmount over every row in allOrders, the synthetic opening-debt row
     * included; an empty list shows the formatted zero.
     */
    private fun refreshChargeAmount() {
        var chargeAmount = BigDecimal.ZERO
        for (order in allOrders) {
            chargeAmount = chargeAmount.add(order.actualReceiveAmount)
        }
        charge_amount_tv.text = NumberUtils.format(chargeAmount)
    }

    /**
     * Sums debtAmount over every row in allOrders, although the local variable is named
     * chargeAmount.
     */
    private fun refreshDebtAmount() {
        var chargeAmount = BigDecimal.ZERO
        for (order in allOrders) {
            chargeAmount = chargeAmount.add(order.debtAmount)
        }
        debt_amount_tv.text = NumberUtils.format(chargeAmount)
    }

    /**
     * For two selected orders owing 30.00 and 12.50, the pay amount shows 42.50 and the count
     * shows 2; called after each selection change.
     */
    private fun refreshSelectionSummary() {
        var totalAmount = BigDecimal.ZERO
        for (item in selectedOrders) {
            totalAmount = totalAmount.add(item.debtAmount)
        }
        pay_amount_tv.text = NumberUtils.format(totalAmount)
        order_selected_qty_tv.text = selectedOrders.size.toString()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search leaves filters, selection and list unchanged; an OK result adopts the
        // returned range and sn, resets selection and select-all, then reloads.
        if (requestCode == 2004) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    beginDate = it.getStringExtra("argsBeginDate")
                    endDate = it.getStringExtra("argsEndDate")
                    searchSn = it.getStringExtra("argsSn")
                    selectedOrders.clear()
                    refreshSelectionSummary()
                    select_all_tv.isActivated=false
                    onFirstFocus()
                }
            }
        } else if (requestCode == 2005) {
            // After settlement the selection is dropped because the reloaded list holds new order
            // objects and amounts.
            if (resultCode == Activity.RESULT_OK) {
                settled = true
                selectedOrders.clear()
                refreshSelectionSummary()
                select_all_tv.isActivated = false
                onFirstFocus()
            }
        }
    }

    /**
     * Otto delivers every ApiRespondData posted on the bus here, whichever screen sent the
     * request.
     */
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Only responses whose tag this activity registered through addTag are handled; others are
        // ignored.
        if (tags.contains(tag)) {
            if (data.isSuccess) {
                if (tag == this.tag + "queryCustomerDebtDetail") {
                    dismissLoading()
                    val debtDetailInfo = data.result as WholesaleDebtDetailInfo
                    allOrders.clear()

                    // The opening debt appears as a row only when positive, and always first: with
                    // an opening debt of 100 and two orders, the list has three rows with the
                    // synthetic one at index 0.
                    if (debtDetailInfo.defaultDebtMoney > BigDecimal.ZERO) {
                        val virtualOrder = WholesaleOrder("INIT_DEBT_RETURN_MONEY", debtDetailInfo.defaultDebtMoney, BigDecimal.ZERO, debtDetailInfo.defaultDebtMoney, null)
                        allOrders.add(virtualOrder)
                    }

                    allOrders.addAll(debtDetailInfo.orders)

                    // An empty result hides the list and shows the empty view; the adapter is
                    // notified only when rows exist.
                    if (allOrders.isEmpty()) {
                        empty_v.visibility = View.VISIBLE
                        debt_detail_rv.visibility = View.GONE
                    } else {
                        empty_v.visibility = View.GONE
                        debt_detail_rv.visibility = View.VISIBLE
                        debtDetailAdapter.notifyDataSetChanged()
                    }

                    refreshChargeAmount()
                    refreshDebtAmount()
                } else if (tag == this.tag + "queryReceipt") {
                    dismissLoading()
                    Logger.info("queryReceipts=== ", data.raw)
                    val wholesaleReceiptResult = data.result as WholesaleReceiptResult
                    // Only the first returned receipt is opened; an empty result does nothing
                    // besides dismissing the loading indicator.
                    if (wholesaleReceiptResult.result.size > 0) {
                        val intent = Intent(activityRef, WholesaleReceiptShareActivity::class.java)
                        // 传递数据
                        intent.putExtra("receiptData", wholesaleReceiptResult.result[0])
                        intent.putExtra("type", 3)
                        intent.putExtra("from", "fromCustomer")
                        startActivity(intent)
                    }
                }
            } else {
                dismissLoading()
                // A null volleyError means the server answered with an error message; otherwise a
                // network failure is shown as a dialog while active, or a short message otherwise.
                if (data.volleyError == null) {
                    showShortMessage(data.allErrorMessage)
                } else {
                    if (isActive) {
                        DialogHelper.getInstance().showVolleyError(this)
                    } else {
                        showShortMessage(R.string.net_error_warning)
                    }
                }
            }
        }

    }

    /**
     * Binds allOrders rows with a single view type; selection state comes from the outer
     * selectedOrders.
     */
    inner class DebtDetailAdapter :
        BaseRecyclerViewAdapter<WholesaleOrder>(allOrders, debt_detail_rv) {

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(activityRef).inflate(
                R.layout.wholesale_adapter_debt_detail,
                parent,
                false
            )
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val vHolder = holder as ViewHolder
            val order = mDataList[position]
            vHolder.bindOrder(order)
        }

        override fun getViewType(position: Int): Int {
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bindOrder(order: WholesaleOrder) {
                // The activated state reflects whether this order is in selectedOrders, which
                // drives the row's checked look.
                itemView.isActivated = selectedOrders.contains(order)
                // The listener is set on each bind, so it always refers to the order currently
                // bound to this holder.
                itemView.findViewById<ImageView>(R.id.check_iv).setOnClickListener {
                    if (selectedOrders.contains(order)) {
                        selectedOrders.remove(order)
                    } else {
                        selectedOrders.add(order)
                    }
                    refreshSelectionSummary()
                    // Only this row is rebound; select_all_tv is not updated by single-row
                    // toggles.
                    debtDetailAdapter.notifyItemChanged(adapterPosition)
                }
                // The synthetic row hides the title and date, uses 17sp instead of 15sp, and shows
                // actualReceiveAmount in both amount columns.
                if (order.orderNo == "INIT_DEBT_RETURN_MONEY") {
                    itemView.order_sn_title_tv.visibility = View.GONE
                    itemView.order_dete_tv.visibility = View.GONE
                    itemView.order_sn_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                    itemView.order_sn_tv.text = getString(R.string.initial_debt)
                    itemView.receiver_amount_tv.text = NumberUtils.format(order.actualReceiveAmount)
                    itemView.debt_amount_tv.text = NumberUtils.format(order.actualReceiveAmount)
                } else {
                    itemView.order_sn_title_tv.visibility = View.VISIBLE
                    itemView.order_dete_tv.visibility = View.VISIBLE
                    itemView.order_sn_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    itemView.order_dete_tv.text = order.lastUpdateTime
                    itemView.order_sn_tv.text = order.orderNo
                    itemView.receiver_amount_tv.text = NumberUtils.format(order.actualReceiveAmount)
                    itemView.debt_amount_tv.text = NumberUtils.format(order.debtAmount)
                }
            }
        }
    }
}
