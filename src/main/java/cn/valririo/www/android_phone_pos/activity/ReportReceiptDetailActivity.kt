/*
 * Shows a paged list of wholesale order detail rows for a date range, as sales or refunds
 * depending on the "TYPE" extra, sorted by a chosen field and direction. Each request is sent with
 * a tag made of the activity tag plus a suffix and registered with addTag. The answer comes back
 * on the event bus to onHttpRespond, which drops any tag not in tags. currentPage and
 * productOrderList are shared by the load-more listener, the sort controls and the response
 * handler, and every sort change resets currentPage to 1 so the next response replaces the list.
 * Tapping a row looks up that order's receipt and opens a share screen, whose result can trigger a
 * reload.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import cn.valririo.www.android_phone_pos.wholesale.ReceiptQueryService
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReportRequests
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.DateUtil
import app.util.NumberUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.WholesaleProductOrderDetailForReport
import cn.valririo.www.vo.WholesaleProductOrderDetailForReportResult
import cn.valririo.www.vo.WholesaleQueryReceipt
import cn.valririo.www.vo.WholesaleReceiptResult
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_report_receipt_detail.*
import kotlinx.android.synthetic.main.item_report_product_order_detail.view.*

class ReportReceiptDetailActivity : BaseActivity() {

    // Rows asked for per request; the end-of-list check uses the pageSize returned in the
    // response, not this value.
    private val pageSize = 20
    // One-based page number; while it is 1, the next successful list response clears
    // productOrderList before adding rows.
    private var currentPage = 1

    // Defaults to the last 30 days through today, but onCreate overwrites both values from the
    // intent extras.
    private var beginDate = DateRangeHelper.getDaysAgoDate(30)
    private var endDate: String = DateUtil.getDateStr() //结束时间
    private val productOrderList = arrayListOf<WholesaleProductOrderDetailForReport>()

    // Both the index into sortTypeArray and the sort code sent to the server; 0 means no sort
    // chosen and hides the reverse control.
    private var sortState = 0 //1、3为升序，2、4为降序
    // 0 selects the sale title and receipt type 1; any other value selects the refund title and
    // receipt type 4.
    private var type = 0
    private lateinit var sortTypeArray: Array<String>

    private lateinit var productOrderDetailAdapter: ProductOrderDetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is set, layout, bus registration and views are all skipped.
        if (restored) {
            return
        }
        setContentView(R.layout.activity_report_receipt_detail)
        // Needed so that onHttpRespond receives request results.
        registerBus()
        sortTypeArray = resources.getStringArray(R.array.sort_array_report_receipt_detail)
        type = intent.getIntExtra("TYPE", 0)
        // Only the day part is expected, because queryOrderDetail appends the times of day itself.
        beginDate = intent.getStringExtra("beginDate")
        endDate = intent.getStringExtra("endDate")
        initViews()
    }

    fun initViews() {
        if (type == 0) {
            titleTv.text = getString(R.string.title_wholesale_report_detail_sale)
        } else {
            titleTv.text = getString(R.string.title_wholesale_report_detail_refund)
        }
        rightIv.visibility = View.INVISIBLE
        leftIv.setOnClickListener {
            finish()
        }
        sort_type_tv.setOnClickListener {
            val intent = Intent(this, WholesaleSortTypeSelectActivity::class.java)
            intent.putExtra("selectedPosition", sortState)
            intent.putExtra("sortTypeArray", sortTypeArray)
            intent.putExtra("TYPE", type)
            // Request code 3001 is matched in onActivityResult; the picker receives the current
            // selection and the labels.
            startActivityForResult(intent, 3001)
        }
        reverse_ll.setOnClickListener {
            toggleSortOrder()
        }
        recycler_view.layoutManager = LinearLayoutManager(this)
        productOrderDetailAdapter = ProductOrderDetailAdapter()
        productOrderDetailAdapter.setShowFooter(true)
        recycler_view.adapter = productOrderDetailAdapter
        // The page is advanced before the query runs; a failed response steps currentPage back.
        productOrderDetailAdapter.setOnLoadMoreListener {
            currentPage++
            productOrderDetailAdapter.loadMoreStart()
            queryOrderDetail()
        }
        // it is the adapter position and indexes productOrderList directly.
        productOrderDetailAdapter.setOnItemClickListener {
            queryReceipt(productOrderList[it])
        }
    }

    // Swaps within each pair, 1 with 2 and 3 with 4, and updates the label and icon. With
    // sortState 0 no branch matches, so the state stays 0, yet the label is still set to
    // sortTypeArray[0] and page 1 is reloaded.
    private fun toggleSortOrder() {
        when (sortState) {
            1 -> {
                sort_order_tv.text = getString(R.string.descending)
                reverse_iv.setImageResource(R.mipmap.icon_sorting)
                sortState = 2
            }
            2 -> {
                sort_order_tv.text = getString(R.string.ascending)
                reverse_iv.setImageResource(R.mipmap.icon_sorting_normal)
                sortState = 1
            }
            3 -> {
                sort_order_tv.text = getString(R.string.descending)
                reverse_iv.setImageResource(R.mipmap.icon_sorting)
                sortState = 4
            }
            4 -> {
                sort_order_tv.text = getString(R.string.ascending)
                reverse_iv.setImageResource(R.mipmap.icon_sorting_normal)
                sortState = 3
            }
        }
        // Indexing by sortState needs at least five labels to cover states 0 to 4.
        sort_type_tv.text = sortTypeArray[sortState]
        currentPage = 1
        queryOrderDetail()
    }

    // Asks for one receipt, using the row's time as both start and end time together with its
    // order number.
    private fun queryReceipt(report: WholesaleProductOrderDetailForReport) {
        showLoadingDefault()
        val receipt = WholesaleQueryReceipt(
            1,
            1,
            1,
            report.time,
            report.time,
            null,
            null,
            report.orderNo
        )
        // The suffix lets onHttpRespond tell this response apart from the list query.
        val tag = "$tag" + "queryReceipt"
        ReceiptQueryService.queryReceipts(receipt, tag)
        addTag(tag)
    }

    // The first focus starts the initial load; onActivityResult calls this again to reload.
    override fun onFirstFocus(): Boolean {
        queryOrderDetail()
        return super.onFirstFocus()
    }

    private fun queryOrderDetail() {
        showLoadingDefault()
        val tag = "$tag" + "queryOrderDetail"
        // beginDate gets 00:00:00 and endDate gets 23:59:59, so both end days are covered in full.
        WholesaleReportRequests.queryOrderDetail(
            type, sortState, pageSize, currentPage,
            "$beginDate 00:00:00", "$endDate 23:59:59", tag
        )
        addTag(tag)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3001) {
            if (resultCode == Activity.RESULT_OK) {
                // An odd index such as 3 shows the ascending label; even values, including 0, show
                // descending, although for 0 the reverse row is hidden.
                sortState = data!!.getIntExtra("selectedPosition", 0)
                reverse_ll.visibility = if (sortState != 0) View.VISIBLE else View.INVISIBLE
                if (sortState == 1 || sortState == 3) {
                    sort_order_tv.text = getString(R.string.ascending)
                    reverse_iv.setImageResource(R.mipmap.icon_sorting_normal)
                } else {
                    sort_order_tv.text = getString(R.string.descending)
                    reverse_iv.setImageResource(R.mipmap.icon_sorting)
                }
                sort_type_tv.text = sortTypeArray[sortState]
                currentPage = 1
                // Posted to the view queue so the reload runs after this callback returns.
                titleTv.post {
                    onFirstFocus()
                }
            }
        } else if (requestCode == 1014) {
            // Only an action of 0 reloads; missing data gives null and a missing extra gives -1,
            // and neither does anything.
            val action = data?.getIntExtra("action", -1)
            if (action == 0) {
                titleTv.post {
                    onFirstFocus()
                }
            }
        }
    }

    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        // The bus is shared, so responses for other screens or untracked tags are ignored.
        if (!tags.contains(tag)) return

        dismissLoading()
        if (data.isSuccess) {
            if (tag == this.tag + "queryOrderDetail") {
                Logger.debug("queryOrderDetail=== ", data.raw)
                val result = data.result as WholesaleProductOrderDetailForReportResult
                // page holds the number of rows in this response, not a page number.
                val page = result.result.size
                // The first page replaces the contents and switches between the empty view and the
                // list; later pages only append.
                if (currentPage == 1) {
                    productOrderList.clear()
                    if (page > 0) {
                        empty_view.visibility = View.GONE
                        recycler_view.visibility = View.VISIBLE
                    } else {
                        empty_view.visibility = View.VISIBLE
                        recycler_view.visibility = View.GONE
                    }
                }
                productOrderList.addAll(result.result)
                productOrderDetailAdapter.notifyDataSetChanged()
                // Fewer rows than the response pageSize marks the last page. For example, with
                // pageSize 20, 7 rows call loadMoreEnd, while 20 rows call loadMoreSuccess and
                // leave the footer able to load more.
                if (page < result.pageSize) {
                    productOrderDetailAdapter.loadMoreEnd()
                } else {
                    productOrderDetailAdapter.loadMoreSuccess()
                }
            } else if (tag == this.tag + "queryReceipt") {
                // Only the first receipt returned is opened, and only when at least one exists;
                // request code 1014 is matched in onActivityResult.
                dismissLoading()
                Logger.debug("queryReceipts=== ", data.raw)
                val result = data.result as WholesaleReceiptResult
                val page = result.result.size
                if (page > 0) {
                    val type = if (this.type != 0) 4 else 1
                    val intent = Intent(activityRef, WholesaleReceiptShareActivity::class.java)
                    intent.putExtra("receiptData", result.result[0])
                    intent.putExtra("type", type)
                    intent.putExtra("from", "fromCustomer")
                    startActivityForResult(intent, 1014)
                }
            }

        } else {
            // A failed load-more undoes the page increment so that a retry asks for the same page.
            if (tag == this.tag + "queryOrderDetail" && currentPage > 1) {
                currentPage--
                productOrderDetailAdapter.loadMoreSuccess()
            }
            // A response without volleyError carries the server's error message; otherwise it is a
            // network failure, shown as a dialog when isActive and as a toast when not.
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

    // Shares productOrderList with the activity, so the activity changes that list and then calls
    // notifyDataSetChanged.
    inner class ProductOrderDetailAdapter : BaseRecyclerViewAdapter<WholesaleProductOrderDetailForReport>(
        productOrderList, recycler_view
    ) {

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(activityRef)
            var view = inflater.inflate(R.layout.item_report_product_order_detail, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val productDetail = holder as ViewHolder
            productDetail.bindData()
        }

        /**
         * All rows use a single layout.
         */
        override fun getViewType(position: Int): Int {
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bindData() {
                // The row is read by adapterPosition at bind time rather than by the position
                // passed to bindHolder.
                val order = productOrderList[adapterPosition]
                itemView.order_no_tv.text = order.orderNo
                itemView.order_time_tv.text = getString(R.string.wholesale_order_time, order.time)
                itemView.qty_tv.text = getString(R.string.wholesale_report_qty, NumberUtils.format(order.totalQuantity))
                // Any source value not listed, including null, gets the unknown-source label.
                val orderSource = when (order.orderSource) {
                    "ZIYING_WHOLESALE_YunDuan" -> AndroidUtil.getString(R.string.order_source_wholesale_yun)
                    "ZIYING_WHOLESALE_WEB" -> AndroidUtil.getString(R.string.order_source_cloud)
                    "ZIYING_WHOLESALE_AppDuan" -> AndroidUtil.getString(R.string.order_source_wholesale)
                    "ZIYING_MINIAPP" -> AndroidUtil.getString(R.string.order_source_wholesale_mini_app)
                    else -> AndroidUtil.getString(R.string.order_source_un_know)
                }
                itemView.order_source_tv.text = AndroidUtil.getString(R.string.wholesale_receipt_order_source, orderSource)
                itemView.customer_tv.text = order.customerName
                // stripTrailingZeros drops trailing zeros before formatting, so 12.500 becomes
                // 12.5.
                itemView.amount_tv.text = NumberUtils.format(order.shouldReceivedAmount.stripTrailingZeros())
            }
        }
    }

    companion object
}
