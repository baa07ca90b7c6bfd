/*
 * Shows one wholesale customer's totals for amounts received, amounts due and debt, with a paged
 * list of their orders. loadDetail sends a request under a tag, and onHttpRespond handles only the
 * tags it registered through addHandlerTag. A detail response goes to showDetail, while a receipt
 * response opens the receipt share screen. currentPage and productOrderInfos are shared by the
 * load-more listener, showDetail and the failure path. The debt search screen's result replaces
 * the date range, order number and query state, then reloads from page 1.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleEmptyView
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import cn.valririo.www.android_phone_pos.wholesale.ReceiptQueryService
import cn.valririo.www.android_phone_pos.wholesale.WholesaleCustomerRequests
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.DateUtil
import app.util.NumberUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.ProductOrderInfo
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleCustomerReceiptDetail
import cn.valririo.www.vo.WholesaleQueryReceipt
import cn.valririo.www.vo.WholesaleReceiptResult
import com.squareup.otto.Subscribe
import org.json.JSONException

class CustomerReceiptDetailFragment : BaseFragment() {
    private var wholesaleCustomer: WholesaleCustomer? = null
    private var queryState = 0
    private var orderNo: String? = null
    /**
     * Both dates hold no time part, because loadDetail and queryReceipt add a start-of-day and an
     * end-of-day time when they build request arguments.
     */
    private var beginDate = DateRangeHelper.getYearsAgoDate(3)
    private var endDate: String = DateUtil.getDateStr()
    private val pageSize = 20
    private var currentPage = 1
    /**
     * ViewHolder.bind and the item click listener both index into this list, so showDetail changes
     * it in place with clear and addAll.
     */
    private var productOrderInfos: ArrayList<ProductOrderInfo> = ArrayList()
    private lateinit var adapter: ProductSalesAdapter

    // 订单还是清账
    private var type = 1

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The bus must be registered before any request goes out, or onHttpRespond would never
        // receive the responses.
        contentView = inflater?.inflate(R.layout.fragment_customer_receipt_detail, container, false)
        registerBus()
        // newInstance stores the customer under this key, and loadDetail later dereferences its
        // uid with !!, so the fragment needs those arguments.
        wholesaleCustomer = arguments.getParcelable("wholesaleCustomer")
        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadDetail()
        initList(view)
    }

    /**
     * Must run after onCreateView, because the ProductSalesAdapter constructor looks up
     * recycler_view through the fragment's view.
     */
    private fun initList(view: View?) {
        view!!.findViewById<RecyclerView>(R.id.recycler_view)
            .layoutManager = LinearLayoutManager(view?.context)
        adapter = ProductSalesAdapter()
        adapter.setShowFooter(true)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setOnLoadMoreListener(object : BaseRecyclerViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // The page moves forward before the request is sent, and the failure branch of
                // onHttpRespond moves it back so the same page can be requested again.
                currentPage++
                adapter.loadMoreStart()
                loadDetail()
            }
        })
        adapter.setOnItemClickListener { position ->
            val info = productOrderInfos[position]
            queryReceipt(info)
        }
    }

    private fun loadDetail() {
        showDefaultLoading()
        // The fragment's tag plus a suffix lets onHttpRespond tell this response from
        // queryReceipt's, and addHandlerTag marks it as one this fragment handles.
        val tag = tag + "customerReceiptDetail"
        // Padding the range to 00:00:00 and 23:59:59 makes both end days count in full.
        val argsBeginDate = "$beginDate 00:00:00"
        val argsEndDate = "$endDate 23:59:59"
        WholesaleCustomerRequests
            .queryProductOrderDetail(
                argsBeginDate,
                argsEndDate,
                queryState,
                wholesaleCustomer!!.uid,
                pageSize,
                currentPage,
                orderNo,
                tag
            )
        addHandlerTag(tag)
    }

    /**
     * A fully paid order is queried as type 1 by orderNo, and any other order as type 3 by sn. For
     * example, total 100 with 60 received gives type 3. The type is kept in the field because the
     * share screen is opened later, from onHttpRespond.
     */
    private fun queryReceipt(productOrderInfo: ProductOrderInfo) {
        showDefaultLoading()
        var queryOrderDetailType = 1
        type =
            if (productOrderInfo.totalAmount.compareTo(productOrderInfo.receivedAmount) == 0) 1 else 3
        if (type == 3) {
            queryOrderDetailType = 3
        }
        val sn = if (type == 3) productOrderInfo.sn else productOrderInfo.orderNo
        val orderDetail = WholesaleQueryReceipt(
            1, 1, queryOrderDetailType,
            "$beginDate 00:00:00", "$endDate 23:59:59", null, wholesaleCustomer?.uid, sn
        )
        val tag = tag + "queryReceipt"
        ReceiptQueryService.queryReceipts(orderDetail, tag)
        addHandlerTag(tag)
    }

    @Subscribe
    @Throws(JSONException::class)
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        // All responses reach every subscriber, so any tag this fragment did not register is
        // ignored.
        if (!handlerTags.contains(tag)) return
        if (data.isSuccess) {
            if (tag == this.tag + "customerReceiptDetail") {
                Logger.log("xxxx--->raw===+" + data.rawJson)
                dismissPopup()
                val wholesaleCustomerReceiptDetail = data.result as WholesaleCustomerReceiptDetail
                showDetail(wholesaleCustomerReceiptDetail)
            } else if (tag == this.tag + "queryReceipt") {
                dismissPopup()
                Logger.logValue("queryReceipts=== ", data.raw)
                val orderDetail = data.result as WholesaleReceiptResult
                // Only the first returned receipt is passed on, and an empty result opens nothing.
                if (orderDetail.result.size > 0) {
                    val intent = Intent(activity, WholesaleReceiptShareActivity::class.java)
                    intent.putExtra("receiptData", orderDetail.result[0])
                    intent.putExtra("type", type)
                    intent.putExtra("from", "fromCustomer")
                    startActivity(intent)
                }
            }
        } else {
            dismissPopup()
            // The page is rolled back only for a failed detail load past page 1, so the next
            // load-more asks for the same page again.
            if (tag == this.tag + "customerReceiptDetail" && currentPage > 1) {
                currentPage--
                adapter.loadMoreSuccess()
            }
            // A response without a volley error is an error reported by the server and shows its
            // message. A network error shows a dialog only while the fragment is resumed and a
            // short message otherwise.
            if (data.volleyError == null) {
                showTextMessage(data.allErrorMessage)
            } else {
                if (resumed) {
                    DialogHelper.getInstance().showNetError(this)
                } else {
                    showResourceMessage(R.string.net_error_warning)
                }
            }
        }
    }

    private fun showDetail(wholesaleCustomerReceiptDetail: WholesaleCustomerReceiptDetail) {
        // 已收金额
        view!!.findViewById<TextView>(R.id.actual_received_tv)
            .text =
            NumberUtils.format(wholesaleCustomerReceiptDetail.result.totalActualReceivedAmount)
        // 应收金额
        view!!.findViewById<TextView>(R.id.should_received_tv)
            .text =
            NumberUtils.format(wholesaleCustomerReceiptDetail.result.totalShouldReceivedAmount)
        // The debt is the amount due minus the amount received, so 500 due with 320 received shows
        // 180.
        val debtAmount =
            wholesaleCustomerReceiptDetail.result.totalShouldReceivedAmount.subtract(wholesaleCustomerReceiptDetail.result.totalActualReceivedAmount)
        //欠款等于应收减去已收
        view!!.findViewById<TextView>(R.id.debt_amount_tv)
            .text = NumberUtils.format(debtAmount)
        // The first page replaces the list and switches between the empty view and the list, while
        // later pages only append.
        if (currentPage == 1) {
            productOrderInfos.clear()
            if (wholesaleCustomerReceiptDetail.result.productOrderInfoList.size > 0) {
                view!!.findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            } else {
                view!!.findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            }
        }
        productOrderInfos.addAll(wholesaleCustomerReceiptDetail.result.productOrderInfoList)
        // A page shorter than the page size is treated as the last one. For example, 7 items
        // against 20 calls loadMoreEnd, which stops further load-more.
        if (wholesaleCustomerReceiptDetail.result.productOrderInfoList.size < wholesaleCustomerReceiptDetail.pageSize) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreSuccess()
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Sends the current filters to the search screen, and onActivityResult reads the edited ones
     * back under the same request code.
     */
    fun openDebtSearch() {
        val intent = Intent(activity, WholesaleDebtDetailSearchActivity::class.java)
        intent.putExtra("argsBeginDate", beginDate)
        intent.putExtra("argsEndDate", endDate)
        intent.putExtra("argsSn", orderNo)
        intent.putExtra("argsType", 6)
        intent.putExtra("argsQueryState", queryState)
        startActivityForResult(intent, 2004)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries data applies. Resetting currentPage to 1 makes showDetail
        // clear the old rows instead of appending.
        if (requestCode == 2004 && resultCode == Activity.RESULT_OK && data != null) {
            beginDate = data.getStringExtra("argsBeginDate")
            endDate = data.getStringExtra("argsEndDate")
            orderNo = data.getStringExtra("argsSn")
            currentPage = 1
            // Reading queryState and reloading are put off to a runnable posted on contentView, so
            // they run after the current message has been handled.
            contentView.post {
                queryState = data.getIntExtra("argsQueryState", queryState)
                loadDetail()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The constructor reads recycler_view from the fragment's view, so the adapter can only be
     * built once that view exists, as it is in initList.
     */
    inner class ProductSalesAdapter : BaseRecyclerViewAdapter<ProductOrderInfo>(
        productOrderInfos,
        view!!.findViewById<RecyclerView>(R.id.recycler_view)
    ) {
        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_customer_receipt_detail, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val vh: ViewHolder = holder as ViewHolder
            vh.bind()
        }

        override fun getViewType(position: Int): Int = 1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind() {
                // The row comes from adapterPosition rather than the position passed to
                // bindHolder, and is read from the fragment's shared list.
                val info = productOrderInfos[adapterPosition]
                // 订单号
                itemView.findViewById<TextView>(R.id.order_no_tv).text = info.orderNo
                // 日期
                itemView.findViewById<TextView>(R.id.date_tv)
                    .text = info.time
                // 应收
                itemView.findViewById<TextView>(R.id.should_received_tv)
                    .text = NumberUtils.format(info.totalAmount)
                // 实收
                itemView.findViewById<TextView>(R.id.actual_received_tv)
                    .text = NumberUtils.format(info.receivedAmount)
                // 欠款
                val oweAmount = info.totalAmount.subtract(info.receivedAmount)
                // Each row's debt is its total amount minus its received amount, the same rule the
                // summary uses.
                itemView.findViewById<TextView>(R.id.debt_tv).text =
                    NumberUtils.format(oweAmount)
            }
        }
    }

    companion object {
        /**
         * This puts the customer where onCreateView looks for it, which the fragment needs in
         * order to load.
         */
        fun newInstance(customer: WholesaleCustomer): CustomerReceiptDetailFragment {
            val fragment = CustomerReceiptDetailFragment()
            val args = Bundle()
            args.putParcelable("wholesaleCustomer", customer)
            fragment.arguments = args
            return fragment
        }
    }
}
