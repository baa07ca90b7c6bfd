/*
 * Lists a wholesale customer's refund log page by page, with the total refund amount.
 * loadRefundLogs sends a tagged request for the current date range, order number filter and page,
 * and the reply arrives on the event bus at onHttpRespond, which passes successful results to
 * showRefundLog. Page 1 replaces the refundLogs list the adapter reads, and later pages append to
 * it. openSearch and onActivityResult change the filters and restart paging at page 1.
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
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleEmptyView
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import cn.valririo.www.android_phone_pos.wholesale.WholesaleCustomerRequests
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.DateUtil
import app.util.NumberUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.CustomerRefundLogForWholeSale
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleCustomerRefundLog
import com.squareup.otto.Subscribe

/**
 * 客户退单日志明细
 */
class CustomerRefundLogDetailFragment : BaseFragment() {

    private var wholesaleCustomer: WholesaleCustomer? = null
    private lateinit var adapter: ProductRefundLogAdapter
    private var orderNo: String? = null
    /**
     * The range defaults to DateRangeHelper.getYearsAgoDate(3) through today's date string;
     * loadRefundLogs adds the times of day.
     */
    private var beginDate: String = DateRangeHelper.getYearsAgoDate(3)
    private var endDate: String = DateUtil.getDateStr()
    private val pageSize = 20
    /**
     * Starts at 1; the load-more listener raises it before each request, and a failed request
     * lowers it again.
     */
    private var currentPage = 1
    /**
     * Passed by reference to the adapter, so changes here need notifyDataSetChanged.
     */
    private val refundLogs = ArrayList<CustomerRefundLogForWholeSale>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater?.inflate(R.layout.fragment_customer_refund_log_detail, container, false)
        registerBus()

        wholesaleCustomer = arguments!!.getParcelable("wholesaleCustomer")
        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadRefundLogs()

        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(view?.context)
        adapter = ProductRefundLogAdapter()
        adapter.setShowFooter(true)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // currentPage is raised before loadRefundLogs because the request reads it.
        adapter.setOnLoadMoreListener(BaseRecyclerViewAdapter.OnLoadMoreListener {
            currentPage++
            adapter.loadMoreStart()
            loadRefundLogs()
        })
    }

    private fun loadRefundLogs() {
        showDefaultLoading()
        // The tag is added to handlerTags and matched in onHttpRespond, so other replies are
        // ignored.
        val requestTag = tag + "customerRefundLog"
        // Bounds cover whole days: a begin date D becomes "D 00:00:00" and an end date D becomes
        // "D 23:59:59".
        val beginTime = "$beginDate 00:00:00"
        val endTime = "$endDate 23:59:59"
        WholesaleCustomerRequests.queryCustomerRefundLog(
            beginTime, endTime, pageSize, currentPage,
            wholesaleCustomer!!.uid, orderNo, requestTag
        )
        addHandlerTag(requestTag)
    }

    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        // Bus responses of this type from other requests also arrive here; unregistered tags are
        // dropped.
        if (!handlerTags.contains(tag)) return

        if (tag == this.tag + "customerRefundLog") {
            if (data.isSuccess) {

                Logger.debug("xxxx--->raw===+" + data.rawJson)

                dismissPopup()
                showRefundLog(data.result as WholesaleCustomerRefundLog)
            } else {
                dismissPopup()
                // A failed load-more rolls the page back so the next attempt asks for the same
                // page again: failing on page 3 leaves currentPage at 2, while a failed page 1
                // stays 1.
                if (currentPage > 1) {
                    currentPage--
                    adapter.loadMoreSuccess()
                }
                showTextMessage(data.allErrorMessage)
            }
        }
    }

    private fun showRefundLog(log: WholesaleCustomerRefundLog) {
        view!!.findViewById<TextView>(R.id.actual_received_tv).text = NumberUtils.format(log.result.totalRefundAmount)
        // Only page 1 clears old rows and picks the empty view or the list; later pages just
        // append.
        if (currentPage == 1) {
            refundLogs.clear()
            if(log.result.customerRefundLogForWholeSaleList.size > 0) {
                view!!.findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            }else {
                view!!.findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            }
        }
        refundLogs.addAll(log.result.customerRefundLogForWholeSaleList)
        // Compared with the reply's pageSize: with 20, a reply of 7 rows ends load-more, while 20
        // rows keeps it on.
        if (log.result.customerRefundLogForWholeSaleList.size < log.pageSize) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreSuccess()
        }
        adapter.notifyDataSetChanged()
    }

    fun openSearch() {
        val intent = Intent(activity, WholesaleDebtDetailSearchActivity::class.java).apply {
            putExtra("argsBeginDate", beginDate)
            putExtra("argsEndDate", endDate)
            putExtra("argsSn", orderNo)
            // Prefills the search screen with the current filters; it returns them under the same
            // keys to onActivityResult with request code 2004.
            putExtra("argsType", 7)
        }
        startActivityForResult(intent, 2004)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2004 && resultCode == Activity.RESULT_OK && data != null) {
            beginDate = data.getStringExtra("argsBeginDate")
            endDate = data.getStringExtra("argsEndDate")
            orderNo = data.getStringExtra("argsSn")
            // Restarting at page 1 makes showRefundLog clear the old rows; the load is posted to
            // the content view rather than run inline.
            currentPage = 1
            contentView.post { loadRefundLogs() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the customer under the key onCreateView reads back.
         */
        fun newInstance(customer: WholesaleCustomer): CustomerRefundLogDetailFragment {
            val fragment = CustomerRefundLogDetailFragment()
            val args = Bundle().apply {
                putParcelable("wholesaleCustomer", customer)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * An inner class so it shares refundLogs and the fragment's view; the view must already exist,
     * so it is built in onViewCreated.
     */
    inner class ProductRefundLogAdapter : BaseRecyclerViewAdapter<CustomerRefundLogForWholeSale>(
        refundLogs, view!!.findViewById<RecyclerView>(R.id.recycler_view)
    ) {
        override fun getViewType(position: Int): Int = 1

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_customer_refund_log_detail, parent, false))
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bindData()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindData() {
                val sale = refundLogs[adapterPosition]
                // The INIT_DEBT_RETURN_MONEY marker is shown as a label instead of the raw order
                // number.
                itemView.findViewById<TextView>(R.id.order_no_tv).text = if (sale.orderNo == "INIT_DEBT_RETURN_MONEY") "初始欠款" else sale.orderNo
                itemView.findViewById<TextView>(R.id.datetime_tv).text = sale.createDateTime
                itemView.findViewById<TextView>(R.id.received_amount_tv).text = NumberUtils.format(sale.refundMoney)
                itemView.findViewById<TextView>(R.id.debt_amount_tv).text = NumberUtils.format(sale.remainRefundMoney)
                itemView.findViewById<TextView>(R.id.pay_method_tv).text = sale.payMethod
            }
        }
    }

}
