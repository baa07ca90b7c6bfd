/*
 * Shows a supplier's paged list of debt details, with totals for the amount due, the amount
 * received and the remaining debt. Requests go out through WholesaleSupplierRequests, tagged with
 * this fragment's tag. Responses return on the Otto bus to onHttpRespond, which checks the tag
 * against the registered handler tags before calling showResult. The load-more listener, the
 * failure branch and onActivityResult all share the page counter: it is raised before a request,
 * rolled back when a later page fails, and reset to 1 when a search returns new filters.
 * openSearch and onActivityResult pass the date range and order number to a search activity and
 * back, using request code 2004.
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
import cn.valririo.www.vo.SupplierDebtDetail
import cn.valririo.www.vo.WholesaleSupplier
import cn.valririo.www.vo.WholesaleSupplierDebtResult

class SupplierReceiptDetailFragment : BaseFragment() {

    private var wholesaleSupplier: WholesaleSupplier? = null
    private var orderNumber: String? = null
    /**
     * The default range runs from three years ago to today as date-only strings;
     * loadReceiptDetails appends the times.
     */
    private var createdBeginDate = DateRangeHelper.getYearsAgoDate(3)
    private var createdEndDate: String = DateUtil.getDateStr()
    private val pageSize = 20
    /**
     * The 1-based page sent with the next request; page 1 replaces the list and later pages append
     * to it.
     */
    private var page = 1
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private val receiptDetailList = mutableListOf<SupplierDebtDetail>()

    private lateinit var mAdapter: ProductSalesAdapter

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater?.inflate(R.layout.fragment_supplier_receipt_detail, container, false)
        // Registering with the bus is what lets the @Subscribe method onHttpRespond receive
        // responses.
        registerBus()

        // Required argument set by newInstance; loadReceiptDetails dereferences it with !!.
        wholesaleSupplier = arguments!!.getSerializable("wholesaleSupplier") as WholesaleSupplier?
        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This first request is sent before mAdapter is assigned below, and showResult uses
        // mAdapter, so the response must arrive after this method returns.
        loadReceiptDetails()

        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(view?.context)
        // The adapter's constructor looks up the recycler view through view, which is already set
        // when onViewCreated runs.
        mAdapter = ProductSalesAdapter()
        mAdapter.setShowFooter(true)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mAdapter.setOnLoadMoreListener(object : BaseRecyclerViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // The page is raised before the request; if the request fails, onHttpRespond
                // lowers it again, so the next load-more asks for the same page.
                page++
                mAdapter.loadMoreStart()
                loadReceiptDetails()
            }
        })
    }

    private fun loadReceiptDetails() {
        showDefaultLoading()

        // The tag links the response to this fragment; onHttpRespond drops any tag that was not
        // added through addHandlerTag.
        val tag = this.tag + "querySupplierReceiptDetails"
        // The begin date gets 00:00:00 and the end date 23:59:59, so both boundary days are
        // included in full.
        WholesaleSupplierRequests.querySupplierDebtDetail(
            wholesaleSupplier!!.uid, createdBeginDate + " 00:00:00", createdEndDate + " 23:59:59", orderNumber, pageSize, page, tag
        )
        addHandlerTag(tag)
    }

    @com.squareup.otto.Subscribe
    fun onHttpRespond(httpRespondData: ApiRespondData<*>) {
        val tag = httpRespondData.tag
        // Responses for other screens and requests share the bus and are ignored here.
        if (!handlerTags.contains(tag)) {
            return
        }

        if (tag == this.tag + "querySupplierReceiptDetails") {
            if (httpRespondData.isSuccess) {
                Logger.log("xxxx--->raw===+" + httpRespondData.rawJson)
                dismissPopup()
                // The cast assumes the request layer parsed responses for this tag as
                // WholesaleSupplierDebtResult.
                val result = httpRespondData.result as WholesaleSupplierDebtResult
                showResult(result)
            } else {
                dismissPopup()
                // Only a failed later page is rolled back; a failed first page leaves page at 1.
                if (page > 1) {
                    page--
                    mAdapter.loadMoreSuccess()
                }
                showTextMessage(httpRespondData.allErrorMessage)
            }
        }
    }

    private fun showResult(result: WholesaleSupplierDebtResult) {
        val total_need_pay_tv = view!!.findViewById<TextView>(R.id.total_need_pay_tv)
        // The totals are rewritten from every response, including later pages.
        total_need_pay_tv.text = NumberUtils.format(result.result.sumTotalAmount)
        val total_real_pay_tv = view!!.findViewById<TextView>(R.id.total_real_pay_tv)
        total_real_pay_tv.text = NumberUtils.format(result.result.sumReceivedAmount)
        val total_debt_amount_tv = view!!.findViewById<TextView>(R.id.total_debt_amount_tv)
        total_debt_amount_tv.text = NumberUtils.format(result.result.sumRemainDebtAmount)

        // A first page clears the old rows and decides whether the empty view or the list is
        // shown; later pages only append.
        if (page == 1) {
            receiptDetailList.clear()
            if (result.result.supplierDebtDetailList.isNotEmpty()) {
                view!!.findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            } else {
                view!!.findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            }
        }
        receiptDetailList.addAll(result.result.supplierDebtDetailList)
        // Compares against the pageSize in the response: with 20, a page of 7 rows ends loading,
        // while a full 20 rows keeps load-more active.
        if (result.result.supplierDebtDetailList.size < result.pageSize) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.loadMoreSuccess()
        }

        mAdapter.notifyDataSetChanged()
    }

    fun openSearch() {
        val intent = Intent(activity, WholesaleDebtDetailSearchActivity::class.java)
        intent.putExtra("argsBeginDate", createdBeginDate)
        intent.putExtra("argsEndDate", createdEndDate)
        intent.putExtra("argsSn", orderNumber)
        intent.putExtra("argsType", 8)
        // onActivityResult checks for this same request code, 2004.
        startActivityForResult(intent, 2004)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2004 && resultCode == Activity.RESULT_OK && data != null) {
            // Both dates must be present, because !! throws if either extra is missing; the order
            // number may come back null, which clears that filter.
            createdBeginDate = data.getStringExtra("argsBeginDate")!!
            createdEndDate = data.getStringExtra("argsEndDate")!!
            orderNumber = data.getStringExtra("argsSn")
            // Back to page 1, so showResult clears the old rows instead of appending the new
            // search's results to them.
            page = 1
            // The reload is queued on the content view and runs on a later pass of the main
            // thread, not inside onActivityResult.
            contentView.post(object : Runnable {
                override fun run() {
                    loadReceiptDetails()
                }
            })
        }
    }

    companion object {

        fun newInstance(wholesaleSupplier: WholesaleSupplier): SupplierReceiptDetailFragment {
            val supplierDetailFragment = SupplierReceiptDetailFragment()
            val args = Bundle()
            args.putSerializable("wholesaleSupplier", wholesaleSupplier)
            supplierDetailFragment.arguments = args
            return supplierDetailFragment
        }
    }

    /**
     * An inner class, so it can read receiptDetailList directly; the same list is passed to the
     * base adapter as its data.
     */
    inner class ProductSalesAdapter : BaseRecyclerViewAdapter<SupplierDebtDetail>(receiptDetailList, view?.findViewById<RecyclerView>(R.id.recycler_view)) {
        override fun createHolder(parent: ViewGroup?, view_type: Int): RecyclerView.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_supplier_receipt_detail, parent, false))
        }

        override fun bindHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            (viewHolder as ViewHolder).bindItem()
        }

        override fun getViewType(position: Int): Int {
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindItem() {
                // The row is read from the shared list by adapterPosition, not by the position
                // passed to bindHolder.
                val detail = receiptDetailList[adapterPosition]
                itemView.findViewById<TextView>(R.id.order_no_tv).text = detail.orderNumber
                itemView.findViewById<TextView>(R.id.date_tv).text = detail.createdDatetime
                itemView.findViewById<TextView>(R.id.need_pay_tv).text = NumberUtils.format(detail.totalAmount)
                itemView.findViewById<TextView>(R.id.real_pay_tv).text = NumberUtils.format(detail.receivedAmount)
                itemView.findViewById<TextView>(R.id.debt_amount_tv).text = NumberUtils.format(detail.remainDebtAmount)
            }
        }
    }
}
