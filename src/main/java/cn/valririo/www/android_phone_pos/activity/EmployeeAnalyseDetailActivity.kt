/*
 * Shows one employee's sales report, passed in through the launching Intent, on a detail screen.
 * onCreate reads the report and its list position, sets up the title bar, then calls
 * bindReportViews to fill each field. Every view lookup goes through findCachedView, which keeps
 * the findViewById results in a lazily created map. setContentView must run before any lookup, and
 * reportInfo and position must be set before bindReportViews.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import app.util.NumberUtils
import cn.valririo.www.vo.SingleEmployeeReportInfo
import java.util.HashMap

class EmployeeAnalyseDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until the first findCachedView call; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private lateinit var reportInfo: SingleEmployeeReportInfo
    /**
     * Stays -1 when the Intent has no "POSITION" extra; it is shown one-based, so index 0 shows
     * "1" and a missing extra shows "0".
     */
    private var position: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When BaseActivity reports a restored state, all setup below is skipped, including the
        // reportInfo assignment.
        if (this.restored) {
            return
        }
        setContentView(R.layout.activity_employee_analyse_detail)
        registerBus()

        // reportInfo is lateinit, so this must run before bindReportViews reads it.
        reportInfo = intent.getParcelableExtra("INTENT")
        position = intent.getIntExtra("POSITION", -1)

        val titleTv = findCachedView(R.id.titleTv) as TextView
        titleTv.text = getString(R.string.wholesale_employee_detail)

        (findCachedView(R.id.leftIv) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.rightIv) as ImageView).visibility = View.INVISIBLE

        // Runs last, once the layout, report and position are all in place.
        bindReportViews()
    }

    fun bindReportViews() {
        (findCachedView(R.id.order_tv) as TextView).text = (position + 1).toString()
        (findCachedView(R.id.name_tv) as TextView).text = reportInfo.employeeName

        // The receipt total adds sale and return orders, e.g. 5 sales and 2 returns show 7.
        val totalOrderNumber = reportInfo.sellOrderNumber + reportInfo.returnOrderNumber
        (findCachedView(R.id.receipt_counts_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_counts, totalOrderNumber)
        (findCachedView(R.id.sale_receipt_counts_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_sale, reportInfo.sellOrderNumber.toString())
        (findCachedView(R.id.refund_receipt_counts_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_refund, reportInfo.returnOrderNumber.toString())

        // Quantities and amounts are combined with add, so 10 sold plus 3 returned gives 13.
        val totalSaleCounts = reportInfo.sellNumber.add(reportInfo.returnNumber)
        (findCachedView(R.id.product_sales_tv) as TextView).text = this.getString(R.string.wholesale_report_product_sales, NumberUtils.format(totalSaleCounts))
        (findCachedView(R.id.product_sale_counts_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_sale, NumberUtils.format(reportInfo.sellNumber))
        (findCachedView(R.id.product_refund_counts_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_refund, NumberUtils.format(reportInfo.returnNumber))

        val totalSaleAmount = reportInfo.sellMoney.add(reportInfo.returnMoney)
        (findCachedView(R.id.total_sale_amount_tv) as TextView).text = this.getString(R.string.wholesale_report_sale_amount, NumberUtils.format(totalSaleAmount))
        (findCachedView(R.id.sale_total_amount_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_sale, NumberUtils.format(reportInfo.sellMoney))
        (findCachedView(R.id.refund_total_amount_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_refund, NumberUtils.format(reportInfo.returnMoney))

        // Cost and profit are only shown when the permission check passes, otherwise masked
        if (CashierPermissions.hasLoginPermission(CashierPermissions.productReadKey)) {
            // Cost values have trailing zeros stripped before formatting, e.g. 12.500 becomes
            // 12.5, while grossProfit is formatted as is. Without the permission, each of the four
            // fields gets "*" in the same format string.
            val totalCostAmount = reportInfo.sellCost.add(reportInfo.returnCost)
            (findCachedView(R.id.total_cost_amount_tv) as TextView).text = this.getString(R.string.wholesale_report_total_cost, NumberUtils.format(totalCostAmount.stripTrailingZeros()))
            (findCachedView(R.id.sale_cost_amount_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_sale, NumberUtils.format(reportInfo.sellCost.stripTrailingZeros()))
            (findCachedView(R.id.refund_cost_amount_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_refund, NumberUtils.format(reportInfo.returnCost.stripTrailingZeros()))
            (findCachedView(R.id.total_profit_amount_tv) as TextView).text = this.getString(R.string.wholesale_sale_profit, NumberUtils.format(reportInfo.grossProfit))
        } else {
            (findCachedView(R.id.total_cost_amount_tv) as TextView).text = this.getString(R.string.wholesale_report_total_cost, "*")
            (findCachedView(R.id.sale_cost_amount_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_sale, "*")
            (findCachedView(R.id.refund_cost_amount_tv) as TextView).text = this.getString(R.string.wholesale_report_receipt_refund, "*")
            (findCachedView(R.id.total_profit_amount_tv) as TextView).text = this.getString(R.string.wholesale_sale_profit, "*")
        }

    }

    /**
     * Only the back icon is handled, and it closes the screen; a null view or any other id does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                finish()
            }
        }
    }

    /**
     * The map is created on first use, and each view id is then looked up once.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var result: View? = viewCache?.get(viewId)
        // A null result is stored but still counts as a miss here, so an id with no view is
        // searched again on every call.
        if (result == null) {
            result = findViewById(viewId)
            viewCache?.put(viewId, result)
        }
        return result
    }

    companion object
}
