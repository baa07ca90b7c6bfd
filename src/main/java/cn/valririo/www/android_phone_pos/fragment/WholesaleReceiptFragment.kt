/*
 * Lists wholesale receipts of one query type page by page, with pull-to-refresh and load-more. The
 * filters (page, dates, order number, cashier, customer) live in fields; loadReceipts() turns them
 * into a WholesaleQueryReceipt and sends it through ReceiptQueryService under a tag built from the
 * class name and type. The answer arrives on the bus in onHttpResponse, which drops replies with
 * any other tag, replaces the list for page 1, appends for later pages and steps the page back
 * when a load fails. Loading only starts when the cashier holds the sale permission; otherwise a
 * not-authorised text replaces the list.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.util.ViewUtil
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.activity.WholesaleReceiptQueryActivity
import cn.valririo.www.android_phone_pos.activity.WholesaleReceiptShareActivity
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleEmptyView
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.ReceiptQueryService
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleQueryReceipt
import cn.valririo.www.vo.WholesaleReceipt
import cn.valririo.www.vo.WholesaleReceiptResult
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 批发销售单据列表（分页，下拉刷新，上拉加载更多）。
 *
 * The type is the server's query type: 0 drafts, 1 sales, 2 invalid, 3 unpaid (debt), 4 refunds,
 * 5 web orders. Without a query (setQuery) the last 30 days are listed; a row opens the receipt
 * (share / print page). A cashier without sale permission sees the not-authorised text instead.
 */
open class WholesaleReceiptFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /** The type is kept in the arguments, so it survives a re-creation. */
        @JvmStatic
        fun newInstance(type: Int): WholesaleReceiptFragment {
            val fragment = WholesaleReceiptFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }

        @JvmField
        val factory = Factory

        /**
         * Sent as the page size of every query; a reply with fewer rows than the server's pageSize
         * ends load-more.
         */
        private const val PAGE_SIZE = 20
        private const val REQUEST_QUERY = 1015
        private const val REQUEST_DETAIL = 1021
    }

    object Factory {
        fun create(type: Int): WholesaleReceiptFragment = newInstance(type)
    }

    /**
     * One-based page of the next request: reset to 1 for each fresh query, raised before each
     * load-more and lowered again if that load fails.
     */
    private var page = 1
    /**
     * Replaced from the arguments in onViewCreated (1 if the bundle or key is missing); it is sent
     * with each query, is part of the request tag and switches rows to the refund look when it is
     * 4.
     */
    private var receiptType = 1
    private var source = 0
    /**
     * A null date falls back in loadReceipts (today as end, 30 days back as begin); a null order
     * number, cashier or customer goes out as a null filter.
     */
    private var beginDate: String? = null
    private var endDate: String? = null
    private var orderNo: String? = null
    private var cashier: SdkCashier? = null
    private var customer: WholesaleCustomer? = null
    /**
     * The adapter is built on this same list, so clearing or adding to it and then calling
     * notifyDataSetChanged changes what the rows show, and item clicks index into it directly.
     */
    private val receipts = mutableListOf<WholesaleReceipt>()
    private var receiptAdapter: ReceiptAdapter? = null

    /** A fixed query (from the query screen): dates "yyyy-MM-dd", order number, cashier, customer. */
    fun setQuery(beginDate: String?, endDate: String?, orderNo: String?, cashier: SdkCashier?, customer: WholesaleCustomer?) {
        // Only stores the filter; it takes effect on the next loadReceipts(), and nothing is
        // reloaded here.
        this.beginDate = beginDate
        this.endDate = endDate
        this.orderNo = orderNo
        this.cashier = cashier
        this.customer = customer
    }

    /** 1: shown as a query result (no search bar). */
    fun setSource(source: Int) {
        this.source = source
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_wholesale_receipt, container, false)
        registerBus()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        receiptType = arguments?.getInt("type", 1) ?: 1
        val searchLl = view.findViewById<LinearLayout>(R.id.searchLl)
        // source is read only here, so setSource must come before the view is created to hide the
        // search bar.
        if (source == 1) {
            searchLl.visibility = View.GONE
        } else {
            searchLl.setOnClickListener {
                val intent = Intent(activity, WholesaleReceiptQueryActivity::class.java)
                // The current order-number filter is handed to the query screen; the chosen one
                // returns under "orderNo" in onActivityResult.
                intent.putExtra("orderNo", orderNo)
                intent.putExtra("queryType", 1)
                startActivityForResult(intent, REQUEST_QUERY)
            }
        }
        val receiptRv = view.findViewById<RecyclerView>(R.id.receiptRv)
        receiptRv.layoutManager = LinearLayoutManager(activity)
        val adapter = ReceiptAdapter(receiptRv)
        receiptAdapter = adapter
        adapter.setShowFooter(true)
        receiptRv.adapter = adapter
        adapter.setOnLoadMoreListener(BaseRecyclerViewAdapter.OnLoadMoreListener {
            // The page is raised before loading; if the request fails, onHttpResponse lowers it
            // again so the next load-more asks for the same page.
            page++
            adapter.loadMoreStart()
            loadReceipts()
        })
        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(activity, WholesaleReceiptShareActivity::class.java)
                // The receipt goes along with the type; coming back with RESULT_OK reloads page 1.
                intent.putExtra("receiptData", receipts[position])
                intent.putExtra("type", receiptType)
                startActivityForResult(intent, REQUEST_DETAIL)
            }
        })
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setColorSchemeResources(R.color.color_pink)
        loadReceiptsIfAuthorized()
    }

    /** Lists the receipts when the cashier may see sales, otherwise shows the not-authorised text. */
    fun loadReceiptsIfAuthorized() {
        // Public and also called from onHiddenChanged, so it can run with no view; then nothing
        // happens.
        if (view == null) {
            return
        }
        // The permission is checked again on each call, and a permitted call restores the list
        // views and starts over from page 1 with the current filters.
        if (CashierPermissions.hasLoginPermission(CashierPermissions.saleKey)) {
            showReceiptList()
            page = 1
            loadReceipts()
        } else {
            showUnauthorized()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadReceiptsIfAuthorized()
        }
    }

    private fun showUnauthorized() {
        val root = view ?: return
        // The header and list are hidden and the empty view carries the not-authorised text
        // instead of the no-data text.
        root.findViewById<LinearLayout>(R.id.headLl).visibility = View.GONE
        root.findViewById<WholesaleEmptyView>(R.id.emptyView).setEmptyText(getString(R.string.wholesale_user_not_auth))
        root.findViewById<WholesaleEmptyView>(R.id.emptyView).visibility = View.VISIBLE
        root.findViewById<RecyclerView>(R.id.receiptRv).visibility = View.GONE
    }

    private fun showReceiptList() {
        val root = view ?: return
        root.findViewById<LinearLayout>(R.id.headLl).visibility = View.VISIBLE
        // The no-data text is put back because showUnauthorized may have replaced it; the empty
        // view stays hidden until a page-1 reply comes back empty.
        root.findViewById<WholesaleEmptyView>(R.id.emptyView).setEmptyText(getString(R.string.product_flow_null))
        root.findViewById<WholesaleEmptyView>(R.id.emptyView).visibility = View.GONE
        root.findViewById<RecyclerView>(R.id.receiptRv).visibility = View.VISIBLE
    }

    /**
     * The type is part of the tag, so several instances on the same bus each take only their own
     * replies; for type 3 the tag is "WholesaleReceiptFragment-3queryReceipts".
     */
    private fun requestTag(): String = javaClass.simpleName + "-" + receiptType + "queryReceipts"

    private fun loadReceipts() {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val end = endDate ?: format.format(Calendar.getInstance().time)
        // Without a begin date the range starts 30 days before today; Calendar.add crosses month
        // and year ends as needed.
        val begin = beginDate ?: Calendar.getInstance().let {
            it.add(Calendar.DAY_OF_MONTH, -30)
            format.format(it.time)
        }
        // Each range runs from 00:00:00 on the begin day to 23:59:59 on the end day, so both days
        // are included whole.
        val query = WholesaleQueryReceipt(
            PAGE_SIZE, page, receiptType, "$begin 00:00:00", "$end 23:59:59",
            cashier?.jobNumber, customer?.uid, orderNo
        )
        showDefaultLoading()
        ReceiptQueryService.queryReceipts(query, requestTag())
        addHandlerTag(requestTag())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from a receipt with RESULT_OK reloads page 1 with the filters unchanged.
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {
            page = 1
            loadReceipts()
        } else if (requestCode == REQUEST_QUERY && resultCode == Activity.RESULT_OK && data != null) {
            // The returned order number replaces the filter; a null extra clears it.
            orderNo = data.getStringExtra("orderNo")
            page = 1
            loadReceipts()
        }
    }

    /** Pull-to-refresh: page 1 without the order-number filter. */
    override fun onRefresh() {
        // Dates, cashier and customer from setQuery stay in force; only the order number is
        // dropped.
        page = 1
        orderNo = null
        loadReceipts()
    }

    @Subscribe
    open fun onHttpResponse(resp: ApiRespondData<*>) {
        if (resp.tag != requestTag()) {
            return
        }
        val root = view ?: return
        dismissPopup()
        root.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        val adapter = receiptAdapter ?: return
        if (resp.isSuccess) {
            val result = resp.result as WholesaleReceiptResult
            val size = result.result.size
            // Page 1 replaces the list and chooses between the empty view and the list from the
            // row count.
            if (page == 1) {
                receipts.clear()
                root.findViewById<WholesaleEmptyView>(R.id.emptyView).visibility = if (size > 0) View.GONE else View.VISIBLE
                root.findViewById<RecyclerView>(R.id.receiptRv).visibility = if (size > 0) View.VISIBLE else View.GONE
            }
            receipts.addAll(result.result)
            adapter.notifyDataSetChanged()
            // Shows the server's total count, not the number of rows loaded so far.
            root.findViewById<TextView>(R.id.totalCountTv).text =
                ViewUtil.getFormattedString(R.string.wholesale_total_count, result.totalSize)
            // E.g. with pageSize 20, a reply of 7 rows ends load-more while 20 rows keeps it open;
            // when the total is an exact multiple of 20, the next request returns 0 rows and ends
            // it.
            if (size < result.pageSize) adapter.loadMoreEnd() else adapter.loadMoreSuccess()
        } else {
            // A failed load-more returns to the last page that loaded; page 1 stays 1.
            if (page > 1) page--
            adapter.loadMoreSuccess()
            // No volley error means the server answered with an error, shown as its message; a
            // network error opens the error handler while the fragment is resumed and is a toast
            // otherwise.
            if (resp.volleyError == null) {
                showTextMessage(resp.allErrorMessage)
            } else if (resumed) {
                NetworkErrorHandler.getInstance().showNetworkError(this)
            } else {
                ManagerApp.getInstance().showToastRes(R.string.net_error_warning)
            }
        }
    }

    /**
     * Inner class, so rows read the fragment's receipts and receiptType directly.
     */
    inner class ReceiptAdapter(recyclerView: RecyclerView) :
        BaseRecyclerViewAdapter<WholesaleReceipt>(receipts, recyclerView) {

        override fun getViewType(position: Int): Int = 1

        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_receipt, parent, false)
            return ViewHolder(v)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).bind(position)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(position: Int) {
                val receipt = mDataList[position]
                // The divider under a row is hidden for the last row.
                itemView.findViewById<View>(R.id.bottomDv).visibility =
                    if (position != mDataList.size - 1) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.nameTv).text = receipt.customerName
                itemView.findViewById<TextView>(R.id.nameTv).isActivated = true
                itemView.findViewById<TextView>(R.id.amountTv).text = NumberUtils.formatDefault(receipt.totalAmount)
                // The amount uses the activated style except for refunds (type 4).
                itemView.findViewById<TextView>(R.id.amountTv).isActivated = receiptType != 4
                itemView.findViewById<TextView>(R.id.orderNoTv).text =
                    ViewUtil.getFormattedString(R.string.wholesale_order_no, receipt.webOrderNo)
                itemView.findViewById<TextView>(R.id.qtyTv).text = ViewUtil.getFormattedString(
                    R.string.wholesale_receipt_qty, NumberUtils.formatDefault(receipt.quantity ?: BigDecimal.ZERO)
                )
                itemView.findViewById<TextView>(R.id.orderTimeTv).text =
                    ViewUtil.getFormattedString(R.string.wholesale_order_time, receipt.updateTime ?: receipt.datetime)
                // A null or empty comment shows the wholesale_null_str placeholder.
                val remark = if (receipt.comment.isNullOrEmpty()) ViewUtil.getString2(R.string.wholesale_null_str) else receipt.comment
                itemView.findViewById<TextView>(R.id.remarkTv).text =
                    ViewUtil.getFormattedString(R.string.wholesale_receipt_remark, remark)
                val sourceTv = itemView.findViewById<TextView>(R.id.orderSourceTv)
                if (receipt.ordersource.isNullOrEmpty()) {
                    sourceTv.visibility = View.GONE
                } else {
                    sourceTv.visibility = View.VISIBLE
                    sourceTv.text = receipt.ordersource
                }
                val printTv = itemView.findViewById<TextView>(R.id.printTv)
                // A print count above zero marks the row printed, in both text and activated
                // state.
                printTv.isActivated = receipt.printCount > 0
                printTv.text = if (receipt.printCount > 0) ViewUtil.getString2(R.string.wholesale_printed)
                else ViewUtil.getString2(R.string.wholesale_not_printed)
                // INVISIBLE rather than GONE keeps the label's space in rows of other types.
                itemView.findViewById<TextView>(R.id.refundTv).visibility = if (receiptType == 4) View.VISIBLE else View.INVISIBLE
                itemView.findViewById<TextView>(R.id.receiptAmountTv).text = ViewUtil.getString2(R.string.wholesale_receipt_amount)

                // The part not yet received is shown as debt (e.g. 100.00 total, 60.00 received: 40.00).
                val received = receipt.receivedAmount
                val balance = if (received != null) receipt.totalAmount.subtract(received) else BigDecimal.ZERO
                // Debt shows only for a positive balance outside refunds; an overpaid receipt
                // (negative balance) or an unknown received amount shows none.
                val showDebt = balance.signum() > 0 && receiptType != 4
                itemView.findViewById<View>(R.id.centerLine).visibility = if (showDebt) View.VISIBLE else View.INVISIBLE
                itemView.findViewById<TextView>(R.id.debtV).visibility = if (showDebt) View.VISIBLE else View.INVISIBLE
                itemView.findViewById<TextView>(R.id.debtTv).visibility = if (showDebt) View.VISIBLE else View.INVISIBLE
                if (showDebt) {
                    itemView.findViewById<TextView>(R.id.debtTv).text = NumberUtils.formatDefault(balance)
                }
            }
        }
    }
}
