package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReportRequests
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SingleCustomerSaleInfoList
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleCustomerSalesResult
import com.squareup.otto.Subscribe

/**
 * 客户销售分析: sales per customer in the date range, optionally of one customer chosen on the
 * search screen. A row opens CustomerSaleAnalyseDetailActivity.
 */
class CustomerSaleAnalyseActivity : ReportAnalyseListActivity<SingleCustomerSaleInfoList>() {

    /** Otto finds only the subscribers a class declares itself, not those it inherits. */
    @Subscribe
    override fun onHttpRespond(data: ApiRespondData<*>) = super.onHttpRespond(data)

    /** Customer filter from the search screen ("argsSelectCustomer"); null lists all customers. */
    private var customer: WholesaleCustomer? = null

    override fun screenTitle(): String = "客户销售分析"

    override fun searchType(): Int = 5

    override fun sendQuery(startTime: String, endTime: String, requestTag: String) {
        WholesaleReportRequests.queryCustomerDetail(startTime, endTime, 0, 0, customer?.uid,
            pageSize, currentPage, requestTag)
    }

    override fun rowsOf(result: Any?): List<SingleCustomerSaleInfoList> {
        return (result as? WholesaleCustomerSalesResult)?.result?.singleReportInfoList ?: emptyList()
    }

    override fun rowText(row: SingleCustomerSaleInfoList, position: Int): String {
        return (position + 1).toString() + ". " + row.customerName +
            "\n单据 " + (row.sellOrderNumber + row.returnOrderNumber) +
            "  金额 " + NumberUtils.format(row.sellMoney) + "  毛利 " + NumberUtils.format(row.grossProfit)
    }

    override fun detailActivity(): Class<*> = CustomerSaleAnalyseDetailActivity::class.java

    override fun putRow(intent: Intent, row: SingleCustomerSaleInfoList) {
        intent.putExtra("INTENT", row)
    }

    override fun putSearchArgs(intent: Intent) {
        intent.putExtra("argsSelectCustomer", customer)
    }

    override fun readSearchResult(data: Intent) {
        customer = data.getParcelableExtra("argsSelectCustomer")
    }
}
