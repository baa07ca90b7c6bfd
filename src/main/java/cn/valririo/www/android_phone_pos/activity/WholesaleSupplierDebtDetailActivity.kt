/*
 * Lists a supplier's payable orders for a date range and lets the user pick orders to pass to a
 * settlement screen. On creation the supplier comes from the intent and a default range is set.
 * onFirstFocus sends a tagged query, and the reply arrives over the Otto bus in onHttpResponse,
 * which refills orders and the totals. Row clicks and select-all edit selectedOrders, which the
 * adapter reads when binding to mark rows activated. Results from the search and settlement
 * screens clear the selection and re-run the query; settled decides which result back() returns.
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSupplierRequests
import cn.valririo.www.http.vo.ApiRespondData
import app.util.NumberUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.WholesaleSupplier
import cn.valririo.www.vo.WholesaleSupplierOrder

import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.wholesale_activity_supplier_debt_detail.*
import kotlinx.android.synthetic.main.wholesale_adapter_debt_detail.view.*

import java.math.BigDecimal

/**
 * 供应商挂账明细
 */
class WholesaleSupplierDebtDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read with a safe cast, so it is null when the intent lacks a WholesaleSupplier extra;
     * onFirstFocus dereferences it with !! and would then throw.
     */
    private var supplier: WholesaleSupplier? = null

    /**
     * Date-only strings; the query appends " 00:00:00" and " 23:59:59" so both end days are
     * covered in full.
     */
    private lateinit var beginDate: String
    private lateinit var endDate: String

    /**
     * Becomes true once a settlement returns RESULT_OK and never resets, so back() reports
     * RESULT_OK even if the user keeps browsing afterwards.
     */
    private var settled = false

    private lateinit var debtDetailAdapter: DebtDetailAdapter

    /**
     * The adapter is built over this same list, so it must only be changed in place
     * (clear/addAll); assigning a new list would leave the adapter showing stale data.
     */
    private val orders = mutableListOf<WholesaleSupplierOrder>()
    /**
     * An ArrayList because putParcelableArrayListExtra needs one; contains and remove match orders
     * through equals of WholesaleSupplierOrder.
     */
    private val selectedOrders = arrayListOf<WholesaleSupplierOrder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before inflating or registering on the bus, so none of the later setup runs in
        // that case.
        if (restored) return
        setContentView(R.layout.wholesale_activity_supplier_debt_detail)
        // Registered before any request is sent so replies can reach onHttpResponse.
        registerBus()
        initData()
        initView()
    }

    override fun onFirstFocus(): Boolean {
        showLoadingDefault()

        // Also called again from onActivityResult to reload; the tag prefix ties the reply to this
        // screen, and addTag lets onHttpResponse accept it.
        WholesaleSupplierRequests.querySupplierDebtOrder(
            supplier!!.uid, beginDate + " 00:00:00", endDate + " 23:59:59", tag + "querySupplierDebtDetail"
        )
        addTag(tag + "querySupplierDebtDetail")

        return super.onFirstFocus()
    }

    private fun initData() {
        beginDate = DateRangeHelper.getYearsAgoDate(3)
        endDate = DateRangeHelper.getPeriodEnd(DateRangeHelper.TYPE_YEAR)

        supplier = intent.getSerializableExtra("wholesaleSupplier") as? WholesaleSupplier
    }

    private fun initView() {
        leftIv.setOnClickListener(this)
        rightIv.setOnClickListener(this)
        pay_btn.setOnClickListener(this)

        rightIv.setImageResource(R.mipmap.wholesale_icon_seach)

        empty_v.setEmptyImageVisible(false)

        titleTv.text = getString(R.string.wholeSale_supplier_debt_detail)


        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }

        debt_detail_rv.layoutManager = linearLayoutManager
        debt_detail_rv.addItemDecoration(
            RecyclerViewItemDecoration(
                RecyclerView.VERTICAL, AndroidUtil.getDimen(R.dimen.wholesale_padding),
                AndroidUtil.getDimen(R.dimen.wholesale_padding), AndroidUtil.getColor(R.color.line2)
            )
        )

        debtDetailAdapter = DebtDetailAdapter()
        debt_detail_rv.adapter = debtDetailAdapter
        // Toggles one order in or out of the selection, then rebinds only that row so its
        // activated state follows; select_all_tv is not updated here.
        debtDetailAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val order = orders[position]
                if (selectedOrders.contains(order)) {
                    selectedOrders.remove(order)
                } else {
                    selectedOrders.add(order)
                }

                updatePayAmount()
                debtDetailAdapter.notifyItemChanged(position)
            }
        })

        select_all_tv.setOnClickListener(this)
        pay_btn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> back()

            // Opens the search screen with the current range; the chosen range comes back under
            // request code 2004.
            R.id.rightIv -> {
                //明细检索
                val intent = Intent(this, WholesaleDebtDetailSearchActivity::class.java)
                intent.putExtra("argsBeginDate", beginDate)
                intent.putExtra("argsEndDate", endDate)
                intent.putExtra("argsType", 1)
                startActivityForResult(intent, 2004)
            }

            // An empty selection only shows a warning; otherwise the customerRepaymentKey
            // permission is required before the supplier and selected orders go to settlement
            // under request code 2012.
            R.id.pay_btn -> {
                if (selectedOrders.isEmpty()) {
                    showShortMessage(R.string.wholesale_select_supplier_order_warn)
                } else {
                    if (CashierPermissions.hasLoginPermission(CashierPermissions.customerRepaymentKey)) {
                        val intent = Intent(this, WholesaleSupplierOrderSettlementActivity::class.java)
                        intent.putExtra("wholesaleSupplier", supplier)
                        intent.putParcelableArrayListExtra("wholesaleOrderList", selectedOrders)
                        startActivityForResult(intent, 2012)
                    } else {
                        showShortMessage(R.string.wholesale_user_not_auth)
                    }
                }
            }

            // Activation means select all: the selection becomes a copy of every loaded order.
            // Deactivation clears it. Every row may change, hence the full notifyDataSetChanged.
            R.id.select_all_tv -> {
                select_all_tv.isActivated = !select_all_tv.isActivated
                if (select_all_tv.isActivated) {
                    selectedOrders.clear()
                    selectedOrders.addAll(orders)
                    debtDetailAdapter.notifyDataSetChanged()
                } else {
                    selectedOrders.clear()
                    debtDetailAdapter.notifyDataSetChanged()
                }
                updatePayAmount()
            }
        }
    }

    /**
     * Gives RESULT_OK only if a settlement succeeded on this screen, so the caller can tell
     * whether balances changed.
     */
    private fun back() {
        if (settled) {
            setResult(RESULT_OK)
            finish()
        } else {
            finishWithCancel()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware back key goes through back() so it returns the same result as the toolbar
        // arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sum of totalAmount over all loaded orders, selected or not.
     */
    private fun updateChargeAmount() {
        var chargeAmount = BigDecimal.ZERO
        orders.forEach { chargeAmount = chargeAmount.add(it.totalAmount) }
        charge_amount_tv.text = NumberUtils.formatAmount(chargeAmount)
    }

    private fun updateDebtAmount() {
        var debtAmount = BigDecimal.ZERO
        // Outstanding per order is totalAmount minus receivedAmount; e.g. orders 100/40 and 50/50
        // give 60 + 0 = 60.
        orders.forEach { debtAmount = debtAmount.add(it.totalAmount.subtract(it.receivedAmount)) }
        debt_amount_tv.text = NumberUtils.formatAmount(debtAmount)
    }

    /**
     * Same outstanding formula, but only over selected orders; the count shown is the number of
     * selected orders.
     */
    private fun updatePayAmount() {
        var payAmount = BigDecimal.ZERO
        selectedOrders.forEach { payAmount = payAmount.add(it.totalAmount.subtract(it.receivedAmount)) }
        pay_amount_tv.text = NumberUtils.formatAmount(payAmount)
        order_selected_qty_tv.text = "${selectedOrders.size}"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both handled results clear the selection and turn off select-all before re-querying,
        // because the reload replaces orders and the old selection could point at orders no longer
        // listed.
        when (requestCode) {
            //明细检索
            2004 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Both extras are asserted non-null; a RESULT_OK without them throws.
                    beginDate = data.getStringExtra("argsBeginDate")!!
                    endDate = data.getStringExtra("argsEndDate")!!
                    selectedOrders.clear()
                    updatePayAmount()
                    select_all_tv.isActivated = false
                    onFirstFocus()
                }
            }

            //供应商挂账结算
            2012 -> {
                if (resultCode == Activity.RESULT_OK) {
                    settled = true
                    selectedOrders.clear()
                    updatePayAmount()
                    select_all_tv.isActivated = false
                    onFirstFocus()
                }
            }
        }
    }

    /**
     * Otto delivers every ApiRespondData posted on the bus, so the tags check below keeps only
     * this screen's requests.
     */
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        if (tags.contains(data.tag)) {
            if (data.isSuccess) {
                when (data.tag) {
                    //供应商应付明细
                    tag + "querySupplierDebtDetail" -> {
                        dismissLoading()
                        // Unchecked cast; the query's result is expected to be an array of orders.
                        val result = (data.result as Array<WholesaleSupplierOrder>)
                        orders.clear()
                        orders.addAll(result)
                        // An empty reply swaps the list for the empty view; pay amount is not
                        // recomputed here because the reload paths have already cleared the
                        // selection.
                        if (orders.isEmpty()) {
                            empty_v.visibility = View.VISIBLE
                            debt_detail_rv.visibility = View.GONE
                        } else {
                            empty_v.visibility = View.GONE
                            debt_detail_rv.visibility = View.VISIBLE
                            debtDetailAdapter.notifyDataSetChanged()
                        }

                        updateChargeAmount()
                        updateDebtAmount()
                    }

                    else -> {}
                }
            } else {
                // Loading is dismissed only for the list query; the error is reported for any
                // failed tagged request.
                if (data.tag == tag + "querySupplierDebtDetail") {
                    dismissLoading()
                }

                // No volleyError means the server answered with a failure, so its message is
                // shown; otherwise it is a network error, shown as a dialog only while the screen
                // is active.
                if (data.volleyError == null) {
                    showShortMessage(data.allErrorMessage)
                } else {
                    if (isActive) {
                        DialogHelper.getInstance().showNetError(this)
                    } else {
                        showShortMessage(R.string.net_error_warning)
                    }
                }
            }
        }
    }

    /**
     * Built over the activity's orders list, so mDataList and orders are the same list.
     */
    inner class DebtDetailAdapter : BaseRecyclerViewAdapter<WholesaleSupplierOrder>(orders, debt_detail_rv) {
        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(this@WholesaleSupplierDebtDetailActivity)
                .inflate(R.layout.wholesale_adapter_debt_detail, parent, false)
            return ViewHolder(v)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = holder as ViewHolder
            viewHolder.bind(mDataList[position])
        }

        override fun getViewType(position: Int) = 1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(order: WholesaleSupplierOrder) {
                // Activated marks a selected row; this reads selectedOrders on every bind, which
                // is why selection changes are followed by notify calls.
                itemView.isActivated = selectedOrders.contains(order)

                itemView.order_sn_title_tv.visibility = View.VISIBLE
                itemView.order_dete_tv.visibility = View.VISIBLE

                itemView.order_sn_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

                // Shows the update time when present, otherwise the creation time.
                itemView.order_dete_tv.text = if (order.updatedDateTime != null) order.updatedDateTime else order.createdDateTime
                itemView.order_sn_tv.text = order.orderNumber
                itemView.receiver_amount_tv.text = NumberUtils.formatAmount(order.totalAmount)
                // Per-row outstanding amount, using the same subtraction as updateDebtAmount.
                itemView.debt_amount_tv.text = NumberUtils.formatAmount(order.totalAmount.subtract(order.receivedAmount))
            }
        }
    }
}
