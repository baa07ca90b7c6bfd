/*
 * Asks the server for the stock flows of the last DAYS days when the screen opens, and lists them
 * by creation time and store. The request goes out in onCreate under a tag, and the answer comes
 * back through the event bus to onHttpRespond, which rebuilds flows and the row texts together. A
 * tap opens the detail screen with the flow at the same position.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.customer.StockFlowApi
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkStockFlowDetail
import com.squareup.otto.Subscribe
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 出库记录：列出最近 [DAYS] 天的货流单（服务器），点一张打开出库记录详情 (FlowOutLogDetailActivity,
 * extra "sdkStockFlowDetail")，在那里可打印出库商品。
 */
class FlowOutLogActivity : BaseActivity() {

    companion object {
        private const val DAYS = 30
    }

    /**
     * Kept index-aligned with the adapter's rows, so a tap position picks the matching flow.
     */
    private val flows: MutableList<SdkStockFlowDetail> = ArrayList()
    private lateinit var flowLs: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_label_print_stock_flow_list)
        registerBus()

        flowLs = findViewById(R.id.flow_ls)
        flowLs.emptyView = findViewById(R.id.empty_tv)
        findViewById<android.view.View>(R.id.back_iv).setOnClickListener { finish() }
        flowLs.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, FlowOutLogDetailActivity::class.java)
            intent.putExtra("sdkStockFlowDetail", flows[position])
            startActivity(intent)
        }

        // Locale.CHINA is fixed so the date text sent to the server does not depend on the
        // device's language setting.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // The end is exclusive, so tomorrow keeps today's records in.
        val end = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // The start keeps the current time of day: opened at 10:00, the range begins at 10:00 on
        // the day DAYS days earlier.
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -DAYS) }
        val requestTag = tag + "queryStockFlowPages"
        StockFlowApi.queryStockFlowPages(0, 100, format.format(start.time), format.format(end.time), requestTag)
        addTag(requestTag)
        showLoadingDefault()
    }

    @Subscribe
    fun onHttpRespond(respondData: ApiRespondData<*>) {
        // Bus events that answer other requests are ignored here.
        if (tag + "queryStockFlowPages" != respondData.tag) {
            return
        }
        dismissLoading()
        // On failure the previous list stays on screen.
        if (!respondData.isSuccess) {
            showShortMessage(respondData.allErrorMessage)
            return
        }
        // The list is cleared before refilling, so a repeated answer does not append duplicates.
        flows.clear()
        val rows: MutableList<String> = ArrayList()
        (respondData.result as? Array<*>)?.forEach { item ->
            val detail = item as? SdkStockFlowDetail ?: return@forEach
            flows.add(detail)
            // "operator ~ next" when the stock went on to another store, as in the detail page.
            var store = detail.operatorUserCompany ?: ""
            if (!detail.nextStockFlowUserCompany.isNullOrEmpty()) {
                store = "$store ~ ${detail.nextStockFlowUserCompany}"
            }
            rows.add("${detail.createdDateTime}  $store")
        }
        // A result that is not an array leaves both lists empty, so the empty view shows.
        flowLs.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }
}
