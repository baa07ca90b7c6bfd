package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReportRequests
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SingleEmployeeReportInfo
import cn.valririo.www.vo.WholesaleEmployeeResult
import com.squareup.otto.Subscribe

/**
 * 员工分析: sales per employee in the date range, optionally of one cashier chosen on the search
 * screen. A row opens EmployeeAnalyseDetailActivity.
 */
class EmployeeAnalyseActivity : ReportAnalyseListActivity<SingleEmployeeReportInfo>() {

    /** Otto finds only the subscribers a class declares itself, not those it inherits. */
    @Subscribe
    override fun onHttpRespond(data: ApiRespondData<*>) = super.onHttpRespond(data)

    /** Cashier filter from the search screen ("argsSelectCashier"); null lists all employees. */
    private var cashier: SdkCashier? = null

    override fun screenTitle(): String = "员工分析"

    override fun searchType(): Int = 4

    override fun sendQuery(startTime: String, endTime: String, requestTag: String) {
        WholesaleReportRequests.queryEmployeeDetail(startTime, endTime, 0, 0, cashier?.uid,
            pageSize, currentPage, requestTag)
    }

    override fun rowsOf(result: Any?): List<SingleEmployeeReportInfo> {
        return (result as? WholesaleEmployeeResult)?.result ?: emptyList()
    }

    override fun rowText(row: SingleEmployeeReportInfo, position: Int): String {
        return (position + 1).toString() + ". " + row.employeeName +
            "\n单据 " + (row.sellOrderNumber + row.returnOrderNumber) +
            "  金额 " + NumberUtils.format(row.sellMoney) + "  毛利 " + NumberUtils.format(row.grossProfit)
    }

    override fun detailActivity(): Class<*> = EmployeeAnalyseDetailActivity::class.java

    override fun putRow(intent: Intent, row: SingleEmployeeReportInfo) {
        intent.putExtra("INTENT", row)
    }

    override fun putSearchArgs(intent: Intent) {
        intent.putExtra("argsSelectCashier", cashier)
    }

    override fun readSearchResult(data: Intent) {
        cashier = data.getSerializableExtra("argsSelectCashier") as SdkCashier?
    }
}
