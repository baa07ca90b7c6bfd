/*
 * Shows a paged, pull-to-refresh list of wholesale purchase receipts for the receipt type passed
 * in its arguments. Pages are requested through WholesaleOrderApi, and the results arrive on an
 * Otto bus in onHttpResponse, which either replaces the list (page 1) or appends to it. The shared
 * state is page and orderNo: refreshing, becoming visible again or returning from the query or
 * detail screen resets page to 1, while scrolling to the end increments it. The list appears only
 * with the sale permission, and a receipt opens only if the logged-in cashier made it or holds the
 * sale read permission. ReceiptAdapter draws each row, with an outstanding balance for types -999,
 * 0 and 1 and a reduced layout for -1.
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
import app.common.util.CashierPermission
import app.common.util.ViewUtil
import app.common.util.WholesaleOrderApi
import app.log.Logger
import app.util.NumberUtils
import com.squareup.otto.Subscribe
import cn.valririo.www.android_phone_pos.activity.WholesalePurchaseReceiptDetailActivity
import cn.valririo.www.android_phone_pos.activity.WholesaleReceiptQueryActivity
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleEmptyView
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.WholesalePurchaseReceipt
import cn.valririo.www.vo.WholesalePurchaseReceiptResult
import java.math.BigDecimal

class WholesalePurchaseReceiptFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    companion object {
        /**
         * Stores the type under the "type" key, which onViewCreated reads through arguments!!, so
         * a fragment built without this factory crashes there.
         */
        fun newInstance(type: Int): WholesalePurchaseReceiptFragment {
            val fragment = WholesalePurchaseReceiptFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 1-based index of the last requested page; it is raised before a load-more request and
     * lowered again if that request fails, so a retry asks for the same page.
     */
    private var page = 1
    /**
     * Sent as the request's page size; the end-of-list check in onHttpResponse compares against
     * the pageSize returned in the result, not this field.
     */
    private val pageSize = 20
    /**
     * Order number filter from the query screen, where null means no filter; pull-to-refresh
     * clears it, but showing the fragment again keeps it.
     */
    private var orderNo: String? = null
    /**
     * Index of the receipt last opened in the detail screen.
     */
    private var selectedPosition = 0
    /**
     * Stays -999 until onViewCreated reads the argument; loadReceipts sends -999 as no type
     * filter. Readable from outside but set only here.
     */
    var receiptType = -999
        private set
    /**
     * Backing list handed to ReceiptAdapter; a page-1 response clears and refills it, later pages
     * append to it.
     */
    private val receipts = mutableListOf<WholesalePurchaseReceipt>()
    private lateinit var receiptAdapter: ReceiptAdapter

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_wholesale_receipt, container, false)
        // Registers on the bus before the view is returned so that onHttpResponse can receive the
        // responses to the requests made from onViewCreated onwards.
        registerBus()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        receiptType = arguments!!.getInt("type")
        // Opens the query screen with the current filter; its chosen order number comes back
        // through onActivityResult with request code 1015.
        view.findViewById<LinearLayout>(R.id.searchLl).setOnClickListener {
            val intent = Intent(activity, WholesaleReceiptQueryActivity::class.java)
            intent.putExtra("orderNo", orderNo)
            intent.putExtra("queryType", 1)
            startActivityForResult(intent, 1015)
        }
        // The layout manager and adapter must both be set before checkPermissionAndLoad runs,
        // because responses call notifyDataSetChanged on this adapter.
        view.findViewById<RecyclerView>(R.id.receiptRv).layoutManager = LinearLayoutManager(activity)
        // ReceiptAdapter's constructor calls view!! to get the RecyclerView, so it can only
        // be built once the view exists, here in onViewCreated and not at field initialisation.
        receiptAdapter = ReceiptAdapter()
        receiptAdapter.setShowFooter(true)
        view.findViewById<RecyclerView>(R.id.receiptRv).adapter = receiptAdapter
        receiptAdapter.setOnLoadMoreListener(object : BaseRecyclerViewAdapter.OnLoadMoreListener{
            override fun onLoadMore() {
                // Moves to the next page before the request so that loadReceipts asks for it;
                // onHttpResponse then appends the rows instead of replacing them.
                page++
                receiptAdapter.loadMoreStart()
                loadReceipts()
            }
        })
        receiptAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Rows with a missing total or received amount cannot be opened, since the detail
                // screen would have no amounts to settle against.
                if (receipts[position].totalAmount == null || receipts[position].receivedAmount == null) {
                    showResourceMessage(R.string.wholesale_receipt_no_null_is_null_error)
                    return
                }

                //有库存开单权限的用户或者收货单中制单人与当前登录用户一致的用户可以编辑
                if ((receipts[position].jobNumber != null &&
                            receipts[position].jobNumber == RamState.cashierData.loginCashier.jobNumber) ||
                    CashierPermission.instance.hasCurrentAuth(CashierPermission.instance.getSaleReadAuth())) {
                    // Remembers the row and opens the detail screen with request code 1021, whose
                    // OK result reloads the list from page 1.
                    selectedPosition = position
                    startDetailActivity(receipts[position])
                } else {
                    showResourceMessage(R.string.wholesale_user_not_auth)
                }
            }
        })
        view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeResources(R.color.color_pink)
        // First load; it makes no request when the sale permission is missing.
        checkPermissionAndLoad()
    }

    /**
     * With the sale permission it restores the header and list views and loads the current page;
     * otherwise it shows the empty view with the not-authorised text and sends no request.
     */
    fun checkPermissionAndLoad(){
        if (CashierPermission.instance.hasCurrentAuth(CashierPermission.instance.getSaleAuth())) {
            showReceiptList()
            loadReceipts()
        }else {
            showUnauthorized()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Coming back into view reloads from page 1 and re-checks the permission, but keeps
        // orderNo, so a previous search still filters the list.
        if (!hidden){
            page = 1
            checkPermissionAndLoad()
        }
    }

    private fun showUnauthorized(){
        view!!.findViewById<LinearLayout>(R.id.headLl).visibility = View.GONE
        view!!.findViewById<WholesaleEmptyView>(R.id.emptyView).setEmptyText(getString(R.string.wholesale_user_not_auth))
        view!!.findViewById<WholesaleEmptyView>(R.id.emptyView).visibility = View.VISIBLE
        view!!.findViewById<RecyclerView>(R.id.receiptRv).visibility = View.GONE
    }

    private fun showReceiptList(){
        view!!.findViewById<LinearLayout>(R.id.headLl).visibility = View.VISIBLE
        // Puts back the normal empty text, which showUnauthorized may have replaced with the
        // not-authorised text.
        view!!.findViewById<WholesaleEmptyView>(R.id.emptyView).setEmptyText(getString(R.string.product_flow_null))
        view!!.findViewById<WholesaleEmptyView>(R.id.emptyView).visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.receiptRv).visibility = View.VISIBLE
    }

    private fun loadReceipts(){
        // The loading popup stays up until onHttpResponse calls dismissPopup for a matching
        // response.
        showDefaultLoading()
        // The tag joins tag with receiptType so that fragments of different types sharing the
        // bus can tell their responses apart; onHttpResponse must rebuild exactly this string to
        // match.
        val tag = tag + receiptType + "queryPurchase"
        // -999 queries without a type filter
        WholesaleOrderApi.INSTANCE.queryProductPurchase(pageSize, page, if (receiptType == -999) null else receiptType, orderNo, tag)
        // Registers the tag so that onHttpResponse accepts this response instead of ignoring it.
        addHandlerTag(tag)
    }

    /**
     * A 1021 result from the detail screen reloads page 1 on OK. A 1015 result from the query
     * screen needs both data and OK; it then takes the returned orderNo, which may be null, and
     * reloads page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1021) {
            if (resultCode == Activity.RESULT_OK) {
                page = 1
                loadReceipts()
            }
        }else if (requestCode == 1015){
            data?.let {
                if (resultCode == Activity.RESULT_OK) {
                    orderNo = it.getStringExtra("orderNo")
                    page = 1
                    loadReceipts()
                }
            }
        }
    }

    private fun startDetailActivity(receipt: WholesalePurchaseReceipt){
        val intent = Intent(activity, WholesalePurchaseReceiptDetailActivity::class.java)
        // The receipt goes into the Intent as an extra, so WholesalePurchaseReceiptDetailActivity
        // receives it through the Intent along with the fragment's type.
        intent.putExtra("receipt", receipt)
        intent.putExtra("type", receiptType)
        startActivityForResult(intent, 1021)
    }

    /**
     * Pull-to-refresh drops any search filter as well as going back to page 1.
     */
    override fun onRefresh() {
        page = 1
        orderNo = null
        loadReceipts()
    }

    @Subscribe
    fun onHttpResponse(resp: ApiRespondData<*>) {
        val tag = resp.tag
        // Other fragments and requests post on the same bus, so any response whose tag was not
        // registered through addHandlerTag is ignored.
        if (!handlerTags.contains(tag)) {
            return
        }
        dismissPopup()
        // Stops the refresh spinner on both success and failure.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        if (resp.isSuccess) {
            if (tag == this.tag + receiptType + "queryPurchase") {
                Logger.printConcatenated("queryReceipts=== ", resp.raw)
                val result = resp.result as WholesalePurchaseReceiptResult
                val size: Int = result.result.size
                // A page-1 result replaces the list. For example, 0 rows shows the empty view and
                // hides the list, while 3 rows hides the empty view and shows the list.
                if (page == 1) {
                    receipts.clear()
                    if(size > 0){
                        view!!.findViewById<WholesaleEmptyView>(R.id.emptyView).visibility = View.GONE
                        view!!.findViewById<RecyclerView>(R.id.receiptRv).visibility = View.VISIBLE
                    }else{
                        view!!.findViewById<WholesaleEmptyView>(R.id.emptyView).visibility = View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.receiptRv).visibility = View.GONE
                    }
                }
                receipts.addAll(result.result)
                receiptAdapter.notifyDataSetChanged()
                view!!.findViewById<TextView>(R.id.totalCountTv).text = ViewUtil.getFormattedString(R.string.wholesale_total_count,
                    result.totalSize)
                receiptAdapter.loadMoreEnd()
                // Fewer rows than the returned page size marks the end. With a page size of 20, 7
                // rows stops further loading, while 20 rows lets scrolling request the next page.
                if(size < result.pageSize){
                    receiptAdapter.loadMoreEnd()
                }else{
                    receiptAdapter.loadMoreSuccess()
                }
            }
        } else {
            // Rolls back the page raised by load-more; a failed request for page 3 leaves page at
            // 2, so the next attempt asks for page 3 again. Page 1 is never lowered.
            if (page > 1) page--
            receiptAdapter.loadMoreSuccess()
            // With no volleyError the server answered with an error message, which is shown as
            // text. A network failure opens the network error handler when the fragment is resumed
            // and shows a plain warning otherwise.
            if (resp.volleyError == null) {
                showTextMessage(resp.allErrorMessage)
            } else {
                if (resumed) {
                    NetworkErrorHandler.getInstance().showNetworkError(this)
                } else {
                    showResourceMessage(R.string.net_error_warning)
                }
            }
        }
    }

    /**
     * Built over the receipts list and the fragment's RecyclerView; because it reads view!!, it
     * can only be constructed after the view exists.
     */
    inner class ReceiptAdapter :
        BaseRecyclerViewAdapter<WholesalePurchaseReceipt>(
            receipts, view!!.findViewById(R.id.receiptRv)
        ) {

        /**
         * Every data row has view type 1.
         */
        override fun getViewType(position: Int): Int {
            return 1
        }

        override fun createHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(activity).inflate(R.layout.item_receipt, viewGroup, false)
            return ViewHolder(v)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).bind(position)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(position: Int) {
                val viewType = getViewType(position)
                // Shows the bottom divider on every row except the last data row; with 5 receipts,
                // only position 4 hides it.
                if (viewType == TYPE_FOOTER || position != mDataList.size - 1) {
                    itemView.findViewById<View>(R.id.bottomDv).visibility = View.VISIBLE
                }else{
                    itemView.findViewById<View>(R.id.bottomDv).visibility = View.GONE
                }
                val receipt = mDataList[position]
                itemView.findViewById<TextView>(R.id.nameTv).text = receipt.supplierName
                // Status 1 is shown as stocked with the label activated; any other status is shown
                // as waiting to be stocked.
                if (receipt.status == 1) {
                    itemView.findViewById<TextView>(R.id.printTv).text =
                        ViewUtil.getString2(R.string.wholesale_receipt_in_stocked)
                    itemView.findViewById<TextView>(R.id.printTv).isActivated = true
                } else {
                    itemView.findViewById<TextView>(R.id.printTv).isActivated = false
                    itemView.findViewById<TextView>(R.id.printTv).text = ViewUtil.getString2(R.string.wholesale_receipt_be_stock)
                }
                itemView.findViewById<TextView>(R.id.amountTv).text = NumberUtils.formatDefault(receipt.totalAmount)
                itemView.findViewById<TextView>(R.id.orderNoTv).text =
                    ViewUtil.getFormattedString(R.string.wholesale_order_no, receipt.orderNumber)
                itemView.findViewById<TextView>(R.id.qtyTv).text = ViewUtil.getFormattedString(
                    R.string.wholesale_receipt_qty,
                    NumberUtils.formatDefault(receipt.quantity)
                )
                // The updated time is shown when present, and the created time otherwise.
                itemView.findViewById<TextView>(R.id.orderTimeTv).text =
                    ViewUtil.getFormattedString(
                        R.string.wholesale_order_time,
                        if (receipt.updatedDateTime == null) receipt.createdDateTime else receipt.updatedDateTime
                    )
                // A null or empty remark is replaced by the placeholder string.
                val remark =
                    if (receipt.remarks.isNullOrEmpty()) ViewUtil.getString2(R.string.wholesale_null_str) else receipt.remarks
                itemView.findViewById<TextView>(R.id.remarkTv).text =
                    ViewUtil.getFormattedString(R.string.wholesale_receipt_remark, remark)

                //订单来源
                itemView.findViewById<TextView>(R.id.orderSourceTv).visibility = View.GONE

                // These defaults are reset on every bind because holders are recycled, and the -1
                // branch below switches them off.
                itemView.findViewById<TextView>(R.id.nameTv).isActivated = true
                itemView.findViewById<TextView>(R.id.refundTv).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.amountTv).isActivated = true

                // Only -999, 0, 1 and -1 adjust the type-specific views; any other type leaves
                // them as the layout or the previous bind left them.
                when (receiptType) {
                    -999, 0, 1 -> {
                        //需结算金额
                        var balance = BigDecimal.ZERO
                        if (receipt.totalAmount != null && receipt.receivedAmount != null)
                            // Balance is the total minus the received amount; for example, 100.00
                            // - 60.00 shows 40.00. A zero balance, or missing amounts, which leave
                            // it at zero, hides the debt views.
                            balance = receipt.totalAmount!!.subtract(receipt.receivedAmount!!)

                        if (balance.signum() != 0) {
                            itemView.findViewById<View>(R.id.centerLine).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.debtV).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.debtTv).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.debtTv).text =
                                NumberUtils.formatDefault(balance)
                        } else {
                            itemView.findViewById<View>(R.id.centerLine).visibility = View.INVISIBLE
                            itemView.findViewById<TextView>(R.id.debtV).visibility =
                                View.INVISIBLE
                            itemView.findViewById<TextView>(R.id.debtTv).visibility =
                                View.INVISIBLE
                        }

                        itemView.findViewById<TextView>(R.id.receiptAmountTv).text =
                            ViewUtil.getString2(R.string.wholesale_receipt_amount)
                        itemView.findViewById<TextView>(R.id.qtyTv).visibility = View.VISIBLE
                    }

                    -1 -> {
                        // Type -1 rows are labelled with the total amount and hide the quantity,
                        // print status and debt views, with the name and amount drawn inactive.
                        itemView.findViewById<TextView>(R.id.receiptAmountTv).text =
                            ViewUtil.getString2(R.string.wholesale_total_amount)
                        itemView.findViewById<TextView>(R.id.qtyTv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.printTv).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.amountTv).isActivated = false
                        itemView.findViewById<TextView>(R.id.nameTv).isActivated = false
                        itemView.findViewById<View>(R.id.centerLine).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.debtV).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.debtTv).visibility = View.INVISIBLE
                    }
                }
            }
        }

    }
}
