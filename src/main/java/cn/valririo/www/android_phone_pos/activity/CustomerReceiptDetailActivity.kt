/*
 * Shows a wholesale customer's receipt orders for a date range as a paged list, with totals of the
 * amounts due, received and still owed. onFirstFocus sends a tagged query built from the current
 * filters and page number. The answer comes back on the event bus in onHttpRespond, which hands it
 * to showReceiptDetail to refill or extend receiptList and to tell the adapter whether more pages
 * remain. Reaching the list footer advances pageNo and queries again. The search screen, started
 * with request code 2004, returns new filters, resets pageNo to 1 and queries again; the adapter
 * and its holders read receiptList directly.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.wholesale.WholesaleCustomerRequests
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import app.log.Logger
import app.util.DateUtil
import app.util.NumberUtils

import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleEmptyView
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.ProductOrderInfo
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleCustomerReceiptDetail

import com.squareup.otto.Subscribe

import org.json.JSONException

class CustomerReceiptDetailActivity: BaseActivity(), View.OnClickListener {

    /**
     * The default range runs from the date returned by getYearsAgoDate(3) to the date returned by
     * getDateStr; both are sent with a time of day appended.
     */
    private var beginDate = DateRangeHelper.getYearsAgoDate(3)
    private var endDate = DateUtil.getDateStr()
    private val pageSize = 20
    /**
     * A 1-based page index, advanced by load-more and reset to 1 only when search filters come
     * back.
     */
    private var pageNo = 1
    private val receiptList = ArrayList<ProductOrderInfo>()
    private lateinit var adapter: ProductSalesAdapter
    /**
     * Passed to the query and to the search screen unchanged, and replaced only by the value the
     * search screen returns.
     */
    private var queryState = 0
    private var customer: WholesaleCustomer? = null
    private var sn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is set, no layout, bus registration, customer or adapter is set up.
        if(restored) {
            return
        }
        setContentView(R.layout.activity_customer_receipt_detail)
        registerBus()
        // The customer is required, because onFirstFocus dereferences it with !! and throws if the
        // extra was absent.
        customer = intent.getParcelableExtra("wholesaleCustomer")

        val titleTv = findViewById<TextView>(R.id.titleTv)
        titleTv.text = getString(R.string.wholesale_customer_receipt_detail)
        findViewById<ImageView>(R.id.rightIv).setImageResource(R.mipmap.wholesale_icon_seach)
        val leftIv = findViewById<ImageView>(R.id.leftIv)
        leftIv.setOnClickListener(this)
        findViewById<ImageView>(R.id.rightIv).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        adapter = ProductSalesAdapter()
        adapter.setShowFooter(true)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setOnItemClickListener(EmptyItemClickListener)
        // The page number is incremented before querying, so showReceiptDetail sees pageNo above 1
        // and appends the rows instead of clearing the list.
        adapter.setOnLoadMoreListener {
            pageNo++
            adapter.loadMoreStart()
            onFirstFocus()
        }
    }


    override fun onFirstFocus(): Boolean {
        showLoading()
        val tag = tagPrefix + "customerReceiptDetail"
        // The appended times widen the range to whole days, from the start of beginDate to the
        // last second of endDate.
        WholesaleCustomerRequests.queryProductOrderDetail("$beginDate 00:00:00", "$endDate 23:59:59", queryState, customer!!.uid, pageSize, pageNo, sn, tag)
        // The tag is recorded so that onHttpRespond handles only answers to requests this activity
        // made.
        addRequestTag(tag)
        return super.onFirstFocus()
    }


    @Subscribe
    @Throws(JSONException::class)
    fun onHttpRespond(httpRespondEvent: ApiRespondData<*>) {
        val tag = httpRespondEvent.tag
        if (requestTags.contains(tag)) {
            if (tag == tagPrefix + "customerReceiptDetail") { // 单据查询
                if (httpRespondEvent.isSuccess) {
                    Logger.log("xxxx--->raw===+" + httpRespondEvent.rawJson)
                    hideLoading()
                    // The cast assumes that a successful answer for this tag always carries a
                    // WholesaleCustomerReceiptDetail.
                    showReceiptDetail(httpRespondEvent.result as WholesaleCustomerReceiptDetail)
                } else {
                    hideLoading()
                    showToast(httpRespondEvent.allErrorMessage)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                finish()
            }
            R.id.rightIv -> {
                val intent = Intent(this, WholesaleDebtDetailSearchActivity::class.java)
                intent.putExtra("argsBeginDate", beginDate)
                intent.putExtra("argsEndDate", endDate)
                intent.putExtra("argsType", 6)
                intent.putExtra("argsQueryState", queryState)
                intent.putExtra("argsSn", sn)
                startActivityForResult(intent, 2004)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed result with data changes the filters, so cancelling the search leaves
        // the list as it was; begin and end dates must both be returned or the !! throws.
        if(requestCode == 2004 && resultCode == Activity.RESULT_OK && data != null){
            beginDate = data.getStringExtra("argsBeginDate")!!
            endDate = data.getStringExtra("argsEndDate")!!
            queryState = data.getIntExtra("argsQueryState", queryState)
            sn = data.getStringExtra("argsSn")
            // Going back to page 1 makes showReceiptDetail clear the old rows rather than append
            // the filtered results to them.
            pageNo = 1
            // The query is posted to the view's message queue, so it runs after the result
            // callback has returned.
            findViewById<TextView>(R.id.titleTv).post {
                onFirstFocus()
            }
        }
    }

    private fun showReceiptDetail(wholesaleReceiptDetail: WholesaleCustomerReceiptDetail){
        findViewById<TextView>(R.id.actual_received_tv).text = NumberUtils.format(wholesaleReceiptDetail.result.totalActualReceivedAmount)
        findViewById<TextView>(R.id.should_received_tv).text = NumberUtils.format(wholesaleReceiptDetail.result.totalShouldReceivedAmount)
        // The amount owed is due minus received: for example, 100.00 due and 80.00 received shows
        // 20.00.
        val debt = wholesaleReceiptDetail.result.totalShouldReceivedAmount.subtract(wholesaleReceiptDetail.result.totalActualReceivedAmount)
        findViewById<TextView>(R.id.debt_amount_tv).text = NumberUtils.format(debt)
        // Only the first page clears the list and switches between the empty view and the list, so
        // an empty later page leaves the earlier rows visible.
        if(pageNo == 1){
            receiptList.clear()
            if(wholesaleReceiptDetail.result.productOrderInfoList.size > 0){
                findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            }else{
                findViewById<WholesaleEmptyView>(R.id.empty_view).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            }
        }
        receiptList.addAll(wholesaleReceiptDetail.result.productOrderInfoList)
        // A page shorter than the response's pageSize is treated as the last one. With 20 per
        // page, a page of 7 rows ends loading, while a full final page of 20 keeps it going until
        // the next request returns 0 rows.
        if(wholesaleReceiptDetail.result.productOrderInfoList.size < wholesaleReceiptDetail.pageSize){
            adapter.loadMoreEnd()
        }else{
            adapter.loadMoreSuccess()
        }
        adapter.notifyDataSetChanged()
    }


    /**
     * The adapter wraps receiptList itself, so changes made there appear after
     * notifyDataSetChanged.
     */
    inner class ProductSalesAdapter : BaseRecyclerViewAdapter<ProductOrderInfo>(receiptList, findViewById<RecyclerView>(R.id.recycler_view)) {

        override fun getViewType(position: Int): Int {
            return 1
        }

        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(thisActivity).inflate(R.layout.item_customer_receipt_detail, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bindItemView()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bindItemView() {
                // The row is read from the shared receiptList by the holder's current adapter
                // position.
                val item = receiptList[adapterPosition]
                itemView.findViewById<TextView>(R.id.order_no_tv).text = item.orderNo
                itemView.findViewById<TextView>(R.id.date_tv).text = item.time
                itemView.findViewById<TextView>(R.id.should_received_tv).text = NumberUtils.format(item.totalAmount)
                itemView.findViewById<TextView>(R.id.actual_received_tv).text = NumberUtils.format(item.receivedAmount)
                // The owed amount for each row is worked out the same way as the totals, as due
                // minus received.
                val debt = item.totalAmount.subtract(item.receivedAmount)
                itemView.findViewById<TextView>(R.id.debt_tv).text = NumberUtils.format(debt)
            }
        }

    }

}
