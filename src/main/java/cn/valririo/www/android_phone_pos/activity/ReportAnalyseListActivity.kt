package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DateUtil
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import cn.valririo.www.http.vo.ApiRespondData
import com.squareup.otto.Subscribe

/**
 * One report list of the wholesale report menu (products, customers or employees): the rows of
 * the chosen date range (the last 30 days at first), 20 per page, the next page loaded when the
 * list is scrolled to its end. The calendar icon opens the report search screen (argsType of the
 * subclass); a row opens the subclass's detail screen with the row as "INTENT" and its position
 * as "POSITION".
 */
abstract class ReportAnalyseListActivity<T> : BaseActivity() {

    protected val pageSize = 20
    protected var currentPage = 1
    private var lastPageLoaded = false
    private var loading = false

    protected var beginDate: String = DateRangeHelper.getDaysAgoDate(30)
    protected var endDate: String = DateUtil.getDateStr()

    protected val rows = arrayListOf<T>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private val adapter = RowAdapter()

    /** Title of the screen. */
    protected abstract fun screenTitle(): String

    /** argsType of WholesaleDebtDetailSearchActivity for this report. */
    protected abstract fun searchType(): Int

    /** Sends the query of currentPage for the current range and filters, tagged requestTag. */
    protected abstract fun sendQuery(startTime: String, endTime: String, requestTag: String)

    /** The rows of one answer. */
    protected abstract fun rowsOf(result: Any?): List<T>

    /** The text of one row. */
    protected abstract fun rowText(row: T, position: Int): String

    /** The detail screen of a row. */
    protected abstract fun detailActivity(): Class<*>

    /** Puts the row into the intent of the detail screen. */
    protected abstract fun putRow(intent: Intent, row: T)

    /** Adds the subclass's filters to the search intent. */
    protected open fun putSearchArgs(intent: Intent) {}

    /** Reads the subclass's filters from the search result. */
    protected open fun readSearchResult(data: Intent) {}

    private fun queryTag() = "$tag" + "queryReport"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restored) {
            return
        }
        setContentView(R.layout.activity_report_receipt_detail)
        registerBus()
        findViewById<TextView>(R.id.titleTv).text = screenTitle()
        findViewById<ImageView>(R.id.leftIv).setOnClickListener { finish() }
        val rightIv = findViewById<ImageView>(R.id.rightIv)
        rightIv.setImageResource(R.mipmap.icon_calendar)
        rightIv.setOnClickListener {
            val intent = Intent(this, WholesaleDebtDetailSearchActivity::class.java)
            intent.putExtra("argsBeginDate", beginDate)
            intent.putExtra("argsEndDate", endDate)
            intent.putExtra("argsType", searchType())
            putSearchArgs(intent)
            startActivityForResult(intent, 2004)
        }
        emptyView = findViewById(R.id.empty_view)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // At the end of the list the next page is asked for, once, until a short page
                // shows there is no more.
                if (dy > 0 && !rv.canScrollVertically(1) && !loading && !lastPageLoaded) {
                    currentPage++
                    query()
                }
            }
        })
    }

    override fun onFirstFocus(): Boolean {
        currentPage = 1
        lastPageLoaded = false
        query()
        return super.onFirstFocus()
    }

    private fun query() {
        loading = true
        showLoadingDefault()
        val requestTag = queryTag()
        sendQuery("$beginDate 00:00:00", "$endDate 23:59:59", requestTag)
        addTag(requestTag)
    }

    @Subscribe
    open fun onHttpRespond(data: ApiRespondData<*>) {
        if (!tags.contains(data.tag) || data.tag != queryTag()) return
        loading = false
        dismissLoading()
        if (!data.isSuccess) {
            if (currentPage > 1) currentPage--
            showShortMessage(data.allErrorMessage)
            return
        }
        val page = rowsOf(data.result)
        if (currentPage == 1) {
            rows.clear()
        }
        rows.addAll(page)
        lastPageLoaded = page.size < pageSize
        val empty = rows.isEmpty()
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2004 && resultCode == Activity.RESULT_OK && data != null) {
            beginDate = data.getStringExtra("argsBeginDate") ?: beginDate
            endDate = data.getStringExtra("argsEndDate") ?: endDate
            readSearchResult(data)
            recyclerView.post { onFirstFocus() }
        }
    }

    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(parent.context)
            textView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val pad = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10f, parent.resources.displayMetrics
            ).toInt()
            textView.setPadding(pad, pad, pad, pad)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            return object : RecyclerView.ViewHolder(textView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            (holder.itemView as TextView).text = rowText(row, position)
            holder.itemView.setOnClickListener {
                val intent = Intent(this@ReportAnalyseListActivity, detailActivity())
                putRow(intent, row)
                intent.putExtra("POSITION", position)
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int = rows.size
    }
}
