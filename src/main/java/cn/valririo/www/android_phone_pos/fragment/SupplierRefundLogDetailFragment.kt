/*
 * Shows a paged list of refund logs and the total refund amount for one supplier, which is passed
 * in as a serializable argument. onViewCreated fires the first query and installs the adapter.
 * Requests go out tagged through WholesaleSupplierRequests, and responses come back over the Otto
 * bus to onHttpRespond, which filters them by tag and hands successes to showResult. currentPage
 * is shared state: load-more increments it, a failure rolls it back, and a search result resets it
 * to 1. openSearch launches a search screen with the current filters, and onActivityResult applies
 * the returned filters and reloads from page 1.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.activity.WholesaleDebtDetailSearchActivity
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleEmptyView
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSupplierRequests
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.DateUtil
import app.util.NumberUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SupplierRefundLog
import cn.valririo.www.vo.WholesaleSupplier
import cn.valririo.www.vo.WholesaleSupplierRefundLogResult

import org.json.JSONException

class SupplierRefundLogDetailFragment : BaseFragment() {
    private lateinit var adapter: ProductSalesAdapter
    private var supplier: WholesaleSupplier? = null
    private var orderNo: String? = null
    /**
     * Dates are held without a time; queryRefundLogs appends 00:00:00 and 23:59:59 so both end
     * days are included.
     */
    private var beginDate: String = DateRangeHelper.getYearsAgoDate(3)
    private var endDate: String = DateUtil.getDateStr()
    private val pageSize = 20
    /**
     * Page numbers start at 1. Page 1 means refresh, so the list is cleared. Higher pages are
     * appended.
     */
    private var currentPage = 1
    /**
     * Backing list shared with the adapter and its holders, which read it by position.
     */
    private val receiptList: ArrayList<SupplierRefundLog> = ArrayList()

    companion object {
        fun newInstance(supplier: WholesaleSupplier): SupplierRefundLogDetailFragment {
            val fragment = SupplierRefundLogDetailFragment()
            val args = Bundle()
            args.putSerializable("wholesaleSupplier", supplier)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater?.inflate(R.layout.fragment_supplier_refund_log_detail, container, false)
        registerBus()
        // queryRefundLogs dereferences supplier with !!, so the fragment must be built through
        // newInstance.
        supplier = arguments!!.getSerializable("wholesaleSupplier") as WholesaleSupplier?
        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        queryRefundLogs()
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(LinearLayoutManager(view?.context))
        adapter = ProductSalesAdapter()
        adapter.setShowFooter(true)
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
        // Requests the next page. If it fails, onHttpRespond undoes this increment.
        adapter.setOnLoadMoreListener { // 加载更多
            currentPage += 1
            adapter.loadMoreStart()
            queryRefundLogs()
        }
    }

    private fun queryRefundLogs() {
        showDefaultLoading()
        // Fragment tag plus a fixed suffix. onHttpRespond compares against the same string, so the
        // two must change together. addHandlerTag registers it so the response passes the
        // handlerTags filter.
        val requestTag = tag + "querySupplierRefundLog"
        WholesaleSupplierRequests.querySupplierRefundLog(
            supplier!!.uid,
            "$beginDate 00:00:00",
            "$endDate 23:59:59",
            orderNo, pageSize, currentPage, requestTag
        )
        addHandlerTag(requestTag)
    }

    @com.squareup.otto.Subscribe
    @Throws(JSONException::class)
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        if (!handlerTags.contains(tag)) { // 不处理其他页面的数据
            return
        }
        // Only the refund-log query is handled here.
        if (tag == this.tag + "querySupplierRefundLog") {
            if (data.isSuccess) {
                Logger.log("xxxx--->raw===+" + data.rawJson)
                dismissPopup()
                showResult(data.result as WholesaleSupplierRefundLogResult)
            } else { // 请求失败提示
                dismissPopup()
                // A failed load-more steps back so the next attempt re-requests the same page. A
                // failed first page leaves the list and page number unchanged.
                if (currentPage > 1) {
                    currentPage -= 1
                    adapter.loadMoreSuccess()
                }
                showTextMessage(data.allErrorMessage)
            }
        }
    }

    private fun showResult(result: WholesaleSupplierRefundLogResult) {
        view!!.findViewById<TextView>(R.id.total_refund_amount_tv)
            .setText(NumberUtils.format(result.result.totalSettlementAmount))

        if (currentPage == 1) { // 刷新
            receiptList.clear()
            // Visibility is switched only on page 1. Later pages never change it.
            if (result.result.supplierRefundLogList.size > 0) {
                view!!.findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            } else {
                view!!.findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            }
        }

        // Pages are compared with the pageSize from the response. For example, with pageSize 20, a
        // page of 7 calls loadMoreEnd, while exactly 20 calls loadMoreSuccess, so one more load
        // may return an empty page.
        receiptList.addAll(result.result.supplierRefundLogList)
        // 结束加载更多
        if (result.result.supplierRefundLogList.size < result.pageSize) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreSuccess()
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Built in onViewCreated after the view exists, so view?.findViewById can find the
     * RecyclerView. It displays receiptList directly, so notifyDataSetChanged must follow any
     * change to that list.
     */
    inner class ProductSalesAdapter :
        BaseRecyclerViewAdapter<SupplierRefundLog>(receiptList, view?.findViewById<RecyclerView>(R.id.recycler_view)) {
        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bindData()
        }

        override fun getViewType(position: Int): Int {
            // Every row uses the same layout, so a single view type is returned.
            return 1
        }

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(
                LayoutInflater.from(
                    parent?.context
                ).inflate(R.layout.item_supplier_refund_log_detail, parent, false)
            )
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindData() {
                // Reads the shared list at the holder's current adapter position.
                val log = receiptList[adapterPosition]
                itemView.findViewById<TextView>(R.id.order_no_tv).setText(log.orderNumber)
                itemView.findViewById<TextView>(R.id.date_tv).setText(log.createDateTime)
                itemView.findViewById<TextView>(R.id.refund_amount_tv)
                    .setText(NumberUtils.format(log.settlementAmount))
                itemView.findViewById<TextView>(R.id.debt_amount_tv)
                    .setText(NumberUtils.format(log.remainSettlementAmount))
                itemView.findViewById<TextView>(R.id.pay_method_tv).setText(log.payMethod)
            }
        }
    }

    /**
     * Passes the current filters to the search screen. Request code 2004 must match the check in
     * onActivityResult.
     */
    fun openSearch() {
        val intent = Intent(activity, WholesaleDebtDetailSearchActivity::class.java)
        intent.putExtra("argsBeginDate", beginDate)
        intent.putExtra("argsEndDate", endDate)
        intent.putExtra("argsSn", orderNo)
        intent.putExtra("argsType", 9)
        startActivityForResult(intent, 2004)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data applies. Both date extras are required by !!. The order
        // number may come back null, which clears that filter.
        if (requestCode == 2004 && resultCode == Activity.RESULT_OK && data != null) {
            beginDate = data.getStringExtra("argsBeginDate")!!
            endDate = data.getStringExtra("argsEndDate")!!
            orderNo = data.getStringExtra("argsSn")
            currentPage = 1
            // Posted to contentView's message queue, so the refresh runs on a later pass of the UI
            // thread rather than inside the result callback.
            contentView.post {
                queryRefundLogs()
            }
        }
    }
}
