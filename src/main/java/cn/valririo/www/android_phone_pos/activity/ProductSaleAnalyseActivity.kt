package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReportRequests
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.WholesaleProductSalesResult
import cn.valririo.www.vo.WholesaleSingleProductReportInfo
import com.squareup.otto.Subscribe

/**
 * 商品销售分析: sales per product in the date range, optionally only products whose name holds
 * the searched text. A row opens ProductSaleAnalyseDetailActivity.
 */
class ProductSaleAnalyseActivity : ReportAnalyseListActivity<WholesaleSingleProductReportInfo>() {

    /** Otto finds only the subscribers a class declares itself, not those it inherits. */
    @Subscribe
    override fun onHttpRespond(data: ApiRespondData<*>) = super.onHttpRespond(data)

    /** Product name filter from the search screen ("argsSn"); null lists every product. */
    private var productName: String? = null

    override fun screenTitle(): String = getString(R.string.wholesale_product_sell_analyse)

    override fun searchType(): Int = 3

    override fun sendQuery(startTime: String, endTime: String, requestTag: String) {
        WholesaleReportRequests.queryProductDetail(startTime, endTime, 0, 0, productName,
            pageSize, currentPage, requestTag)
    }

    override fun rowsOf(result: Any?): List<WholesaleSingleProductReportInfo> {
        return (result as? WholesaleProductSalesResult)?.result?.singleReportInfoList ?: emptyList()
    }

    override fun rowText(row: WholesaleSingleProductReportInfo, position: Int): String {
        val spec = if (row.specification.isNullOrEmpty()) "" else " (" + row.specification + ")"
        return (position + 1).toString() + ". " + row.productName + spec +
            "\n销售 " + NumberUtils.format(row.sellNumber) + "  金额 " + NumberUtils.format(row.sellMoney) +
            "  毛利 " + NumberUtils.format(row.grossProfit)
    }

    override fun detailActivity(): Class<*> = ProductSaleAnalyseDetailActivity::class.java

    override fun putRow(intent: Intent, row: WholesaleSingleProductReportInfo) {
        intent.putExtra("INTENT", row)
    }

    override fun putSearchArgs(intent: Intent) {
        intent.putExtra("argsSn", productName)
    }

    override fun readSearchResult(data: Intent) {
        productName = data.getStringExtra("argsSn")
    }
}
