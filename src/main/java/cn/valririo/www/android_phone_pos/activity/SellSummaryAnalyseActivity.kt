/*
 * Shows a wholesale sales summary for a date range, which by default runs from 30 days ago up to
 * today. The first focus sends a tagged summary request and records its tag. The reply comes back
 * on the event bus in onHttpRespond, which drops any reply whose tag this screen did not register.
 * It then passes the result to bindSummary, which fills in the counts, amounts, debt, cost and
 * profit. The calendar icon opens a range picker under request code 2004, and a returned range
 * replaces beginDate and endDate and reruns the same request, while the receipt count rows open a
 * receipt list for the current range.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReportRequests
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.DateUtil
import app.util.NumberUtils
import cn.valririo.www.vo.WholesaleProductOrderSummary
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import org.json.JSONException

class SellSummaryAnalyseActivity : BaseActivity(), View.OnClickListener {
    /**
     * Start of the range, held as a date string without a time. Both ends are sent to the detail
     * screens and to the picker, and both are replaced when the picker returns a new range.
     */
    private var beginDate: String = DateRangeHelper.getDaysAgoDate(30)
    private var endDate: String = DateUtil.getDateStr()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance stops here, so it gets no layout, bus registration or click
        // listeners.
        if (restored) { return }
        setContentView(R.layout.activity_sell_summary_analyse)
        // Registration is needed for onHttpRespond to receive replies.
        registerBus()
        findViewById<TextView>(R.id.titleTv).text = getString(R.string.wholesale_sell_summary_analyse)
        findViewById<ImageView>(R.id.rightIv).setImageResource(R.mipmap.icon_calendar)

        findViewById<TextView>(R.id.sale_receipt_counts_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.refund_receipt_counts_tv).setOnClickListener(this)
        findViewById<ImageView>(R.id.leftIv).setOnClickListener(this)
        findViewById<ImageView>(R.id.rightIv).setOnClickListener(this)
    }

    /**
     * Runs when the window first gains focus and again after a new range is picked. The time
     * suffixes widen the two date strings so that both end days are covered in full.
     */
    override fun onFirstFocus(): Boolean {
        showLoadingDefault()
        val reqTag = "$tag" + "queryProductOrderSummary"
        WholesaleReportRequests.queryProductOrderSummary("$beginDate 00:00:00", "$endDate 23:59:59", reqTag)
        // The tag must be recorded, because onHttpRespond ignores replies whose tag is not in
        // tags.
        addTag(reqTag)
        return super.onFirstFocus()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> finish()
            R.id.rightIv -> {
                val intent = Intent(this, WholesaleDebtDetailSearchActivity::class.java)
                intent.putExtra("argsBeginDate", beginDate)
                intent.putExtra("argsEndDate", endDate)
                // Passes the current range and a type value of 2 to the picker; the picked range
                // comes back through onActivityResult under request code 2004.
                intent.putExtra("argsType", 2)
                startActivityForResult(intent, 2004)
            }

            R.id.sale_receipt_counts_tv -> {
                val intent = Intent(this, ReportReceiptDetailActivity::class.java)
                // The sale row sends TYPE 0 and the refund row below sends 1, each with the same
                // range.
                intent.putExtra("TYPE", 0)
                intent.putExtra("beginDate", beginDate)
                intent.putExtra("endDate", endDate)
                startActivity(intent)
            }

            R.id.refund_receipt_counts_tv -> {
                val intent = Intent(this, ReportReceiptDetailActivity::class.java)
                intent.putExtra("TYPE", 1)
                intent.putExtra("beginDate", beginDate)
                intent.putExtra("endDate", endDate)
                startActivity(intent)
            }
        }
    }


    @Subscribe
    @Throws(JSONException::class)
    fun onHttpRespond(data: ApiRespondData<*>) {
        val reqTag = data.tag
        // The bus is shared, so replies to requests this screen did not tag are skipped.
        if (!tags.contains(reqTag)) return
        when (data.tag) {
            "$tag" + "queryProductOrderSummary" -> {
                if (data.isSuccess) {
                    Logger.log("xxxx--->raw===+${data.rawJson}")
                    dismissLoading()
                    // Loading is dismissed on both branches. On success the result is cast to
                    // WholesaleProductOrderSummary, the type this request tag returns.
                    bindSummary(data.result as WholesaleProductOrderSummary)
                } else {
                    dismissLoading()
                    showShortMessage(data.allErrorMessage)
                }
            }
        }
    }

    private fun bindSummary(summary: WholesaleProductOrderSummary) {
        // The content block becomes visible only once a summary has been bound.
        findViewById<LinearLayout>(R.id.content_ll).visibility = View.VISIBLE
        // For example, 5 sale orders and 2 return orders show 7 receipts in total.
        val receiptCounts = summary.sellOrderCount + summary.returnOrderCount
        findViewById<TextView>(R.id.receipt_counts_tv).text = getString(R.string.wholesale_report_receipt_counts, receiptCounts)
        findViewById<TextView>(R.id.sale_receipt_counts_tv).text = getString(R.string.wholesale_report_receipt_sale, summary.sellOrderCount.toString())
        findViewById<TextView>(R.id.refund_receipt_counts_tv).text = getString(R.string.wholesale_report_receipt_refund, summary.returnOrderCount.toString())

        // A missing quantity counts as zero here. Refund quantities are added, not subtracted, so
        // 10 sold with a refund quantity of -3 gives 7, and 10 sold with a null refund gives 10.
        val productSales = (summary.positiveQuantity ?: BigDecimal.ZERO).plus(summary.negativeQuantity ?: BigDecimal.ZERO)
        findViewById<TextView>(R.id.product_sales_tv).text = getString(R.string.wholesale_report_product_sales, NumberUtils.format(productSales))
        findViewById<TextView>(R.id.product_sale_counts_tv).text = getString(R.string.wholesale_report_receipt_sale, NumberUtils.format(summary.positiveQuantity))
        findViewById<TextView>(R.id.product_refund_counts_tv).text = getString(R.string.wholesale_report_receipt_refund, NumberUtils.format(summary.negativeQuantity))

        val totalAmount = summary.sellOrderTotalShouldReceivedAmount.plus(summary.returnOrderTotalShouldReceivedAmount)
        findViewById<TextView>(R.id.total_amount_tv).text = getString(R.string.wholesale_report_total_amount, NumberUtils.format(totalAmount))
        findViewById<TextView>(R.id.sale_total_amount_tv).text = getString(R.string.wholesale_report_receipt_sale, NumberUtils.format(summary.sellOrderTotalShouldReceivedAmount))
        findViewById<TextView>(R.id.refund_total_amount_tv).text = getString(R.string.wholesale_report_receipt_refund, NumberUtils.format(summary.returnOrderTotalShouldReceivedAmount))

        val receivedAmount = summary.sellOrderTotalActualReceivedAmount.plus(summary.returnOrderTotalActualReceivedAmount)
        findViewById<TextView>(R.id.received_amount_tv).text = getString(R.string.wholesale_report_received_amount, NumberUtils.format(receivedAmount))
        findViewById<TextView>(R.id.sale_received_amount_tv).text = getString(R.string.wholesale_report_receipt_sale, NumberUtils.format(summary.sellOrderTotalActualReceivedAmount))
        findViewById<TextView>(R.id.refund_received_amount_tv).text = getString(R.string.wholesale_report_receipt_refund, NumberUtils.format(summary.returnOrderTotalActualReceivedAmount))

        // Debt is what should have been received minus what was received: 120 due against 90
        // received shows 30.
        val debtAmount = totalAmount.minus(receivedAmount)
        findViewById<TextView>(R.id.debt_amount_tv).text = getString(R.string.wholesale_report_debt_amount, NumberUtils.format(debtAmount))

        // Return cost is subtracted here and shown negated on its own row. A sale cost of 60 and a
        // return cost of 10 give a total cost of 50, with the refund row reading -10.
        val totalCostAmount = summary.sumSellCost.minus(summary.sumReturnCost)
        // Cost and profit are masked unless the cashier has the permission
        if (CashierPermissions.hasLoginPermission(CashierPermissions.productReadKey)) {
            findViewById<TextView>(R.id.total_cost_amount_tv).text = getString(R.string.wholesale_report_total_cost, NumberUtils.format(totalCostAmount))
            findViewById<TextView>(R.id.sale_cost_amount_tv).text = getString(R.string.wholesale_report_receipt_sale, NumberUtils.format(summary.sumSellCost))
            findViewById<TextView>(R.id.refund_cost_amount_tv).text = getString(R.string.wholesale_report_receipt_refund, NumberUtils.format(summary.sumReturnCost.negate()))

            // Profit uses the amount that should be received, not the amount received. For
            // example, 100.50 minus a cost of 60.20 gives 40.30, shown as 40.3 once trailing zeros
            // are removed.
            val totalProfit = totalAmount.minus(totalCostAmount).stripTrailingZeros()
            findViewById<TextView>(R.id.total_profit_amount_tv).text = getString(R.string.wholesale_report_total_profit, NumberUtils.format(totalProfit))
        } else {
            // Without the product read permission, the three cost fields and the profit show an
            // asterisk instead of a number.
            findViewById<TextView>(R.id.total_cost_amount_tv).text = getString(R.string.wholesale_report_total_cost, "*")
            findViewById<TextView>(R.id.sale_cost_amount_tv).text = getString(R.string.wholesale_report_receipt_sale, "*")
            findViewById<TextView>(R.id.refund_cost_amount_tv).text = getString(R.string.wholesale_report_receipt_refund, "*")
            findViewById<TextView>(R.id.total_profit_amount_tv).text = getString(R.string.wholesale_report_total_profit, "*")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2004 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Both extras must be present on a successful result, since !! throws
                    // otherwise.
                    beginDate = data.getStringExtra("argsBeginDate")!!
                    endDate = data.getStringExtra("argsEndDate")!!
                    // The reload is posted to the view's queue, so it runs after this callback
                    // returns. It reuses onFirstFocus to show loading and send a new tagged
                    // request.
                    findViewById<TextView>(R.id.titleTv).post {
                        onFirstFocus()
                    }
                }
            }
        }
    }
}
