/*
 * Shows one customer's sales summary: order counts, product quantities, sale amounts, costs and
 * gross profit. onCreate reads the record and its list position from the launching intent, sets
 * the title bar and hands off to fillReportViews, which writes every figure into the layout. Cost
 * and profit appear only when the logged-in cashier holds the product-read permission; otherwise
 * they show an asterisk. Tapping the left title icon closes the screen.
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
import cn.valririo.www.vo.SingleCustomerSaleInfoList

/**
 * Registers itself as the click listener for the back icon, so onClick only needs to check view
 * ids.
 */
class CustomerSaleAnalyseDetailActivity : BaseActivity(), View.OnClickListener {
    companion object {
    }

    /**
     * Stays -1 when the "POSITION" extra is missing, so the rank label then shows 0.
     */
    private var position = -1
    /**
     * Set from the "INTENT" extra in onCreate; fillReportViews reads it, so it must not run before
     * that assignment.
     */
    private lateinit var reportInfo: SingleCustomerSaleInfoList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the base class reports a restored instance, this returns before the layout is set
        // and the extras are read, so reportInfo stays unassigned.
        if (restored) {
            return
        }

        setContentView(R.layout.activity_employee_analyse_detail)

        registerBus()

        reportInfo = intent.getParcelableExtra("INTENT")
        position = intent.getIntExtra("POSITION", -1)

        findViewById<TextView>(R.id.titleTv).setText(R.string.wholesale_customer_sale_detail)
        findViewById<ImageView>(R.id.leftIv).setOnClickListener(this)
        findViewById<ImageView>(R.id.rightIv).visibility = View.INVISIBLE

        fillReportViews()
    }

    fun fillReportViews() {
        // Turns the zero-based list position into a one-based rank, so position 0 shows as 1.
        findViewById<TextView>(R.id.order_tv).text = (position + 1).toString()
        findViewById<TextView>(R.id.name_tv).text = reportInfo.customerName

        val saleOrderCounts = reportInfo.sellOrderNumber
        // The receipt total counts sale orders plus return orders, for example 5 + 2 = 7. It is
        // passed to the format string as a number, while the two parts below are passed as
        // strings.
        val totalOrderCounts = saleOrderCounts + reportInfo.returnOrderNumber

        findViewById<TextView>(R.id.receipt_counts_tv).text =
            getString(R.string.wholesale_report_receipt_counts, totalOrderCounts)
        findViewById<TextView>(R.id.sale_receipt_counts_tv).text =
            getString(R.string.wholesale_report_receipt_sale, reportInfo.sellOrderNumber.toString())
        findViewById<TextView>(R.id.refund_receipt_counts_tv).text =
            getString(R.string.wholesale_report_receipt_refund, reportInfo.returnOrderNumber.toString())

        // Quantities, money and costs are BigDecimal values, so each total is their exact sum, for
        // example 10 + 3 = 13, before formatting.
        val totalSaleCounts = reportInfo.sellNumber.add(reportInfo.returnNumber)

        findViewById<TextView>(R.id.product_sales_tv).text =
            getString(R.string.wholesale_report_product_sales, NumberUtils.formatDecimal(totalSaleCounts))
        findViewById<TextView>(R.id.product_sale_counts_tv).text =
            getString(R.string.wholesale_report_receipt_sale, NumberUtils.formatDecimal(reportInfo.sellNumber))
        findViewById<TextView>(R.id.product_refund_counts_tv).text =
            getString(R.string.wholesale_report_receipt_refund, NumberUtils.formatDecimal(reportInfo.returnNumber))

        val totalAmount = reportInfo.sellMoney.add(reportInfo.returnMoney)

        findViewById<TextView>(R.id.total_sale_amount_tv).text =
            getString(R.string.wholesale_report_sale_amount, NumberUtils.formatDecimal(totalAmount))
        findViewById<TextView>(R.id.sale_total_amount_tv).text =
            getString(R.string.wholesale_report_receipt_sale, NumberUtils.formatDecimal(reportInfo.sellMoney))
        findViewById<TextView>(R.id.refund_total_amount_tv).text =
            getString(R.string.wholesale_report_receipt_refund, NumberUtils.formatDecimal(reportInfo.returnMoney))

        // The three cost values go through stripTrailingZeros before formatting, so 12.500 is
        // passed on as 12.5. Gross profit is formatted as stored, without stripping.
        if (CashierPermissions.hasLoginPermission(
                CashierPermissions.productReadKey)) {
            val totalCost = reportInfo.sellCost.add(reportInfo.returnCost)

            findViewById<TextView>(R.id.total_cost_amount_tv).text =
                getString(
                    R.string.wholesale_report_total_cost,
                    NumberUtils.formatDecimal(totalCost.stripTrailingZeros())
                )
            findViewById<TextView>(R.id.sale_cost_amount_tv).text =
                getString(
                    R.string.wholesale_report_receipt_sale,
                    NumberUtils.formatDecimal(reportInfo.sellCost.stripTrailingZeros())
                )
            findViewById<TextView>(R.id.refund_cost_amount_tv).text =
                getString(
                    R.string.wholesale_report_receipt_refund,
                    NumberUtils.formatDecimal(reportInfo.returnCost.stripTrailingZeros())
                )
            findViewById<TextView>(R.id.total_profit_amount_tv).text =
                getString(R.string.wholesale_sale_profit, NumberUtils.formatDecimal(reportInfo.grossProfit))
        } else {
            // Without the permission, cost and profit figures are masked
            findViewById<TextView>(R.id.total_cost_amount_tv).text =
                    getString(
                        R.string.wholesale_report_total_cost,
                        "*"
                    )
            findViewById<TextView>(R.id.sale_cost_amount_tv).text = getString(
                R.string.wholesale_report_receipt_sale,
                "*"
            )
            findViewById<TextView>(R.id.refund_cost_amount_tv).text = getString(
                R.string.wholesale_report_receipt_refund,
                    "*"
                )
            findViewById<TextView>(R.id.total_profit_amount_tv).text = getString(
                R.string.wholesale_sale_profit,
                    "*"
            )
        }
    }

    /**
     * Only the left title icon has a branch; other ids and a null view do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> finish()
        }
    }
}
