package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.AppResources.ViewIds
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.util.MoneyFormatter
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    /**
     * 显示已完成收款的界面。
     */
    private fun showPaymentFinish(paid: BigDecimal, total: BigDecimal) {
        val paymentLL = getCachedView(ViewIds.pay_method_ll) as LinearLayout
        paymentLL.visibility = View.GONE
        val finishLL = getCachedView(ViewIds.finish_ll) as LinearLayout
        finishLL.visibility = View.VISIBLE

        // Kotlin's > on BigDecimal uses compareTo, so scale is ignored: 10.0 and 10.00 count as
        // equal, and no change is shown.
        if (paid > total) {
            val finishTV = getCachedView(ViewIds.finish_tv) as TextView
            // Change is paid minus total. For example, paying 100 on a total of 86.50 shows change
            // 13.50.
            finishTV.text = getString(R.string.real_take_with_change_info, AppConstants.currencySymbol + MoneyFormatter.formatMoney(paid), AppConstants.currencySymbol + MoneyFormatter.formatMoney(paid.subtract(total)))
            val finalResultLL = getCachedView(ViewIds.finish_result_ll) as LinearLayout
            // The result container is activated only when change is due. The else branch sets it
            // back to false.
            finalResultLL.isActivated = true
        } else {
            val finishTV = getCachedView(ViewIds.finish_tv) as TextView
            finishTV.text = getString(R.string.real_take_info, AppConstants.currencySymbol + MoneyFormatter.formatMoney(paid))
            val finalResultLL = getCachedView(ViewIds.finish_result_ll) as LinearLayout
            finalResultLL.isActivated = false
        }

        // These visibilities are the exact inverse of showSummaryBoard, so the two methods switch
        // between the same four views.
        val summaryBoardLL = getCachedView(ViewIds.summary_board_ll) as LinearLayout
        summaryBoardLL.visibility = View.GONE
        val finishResultLL = getCachedView(ViewIds.finish_result_ll) as LinearLayout
        finishResultLL.visibility = View.VISIBLE
    }

    /**
     * 显示汇总信息
     */
    private fun showSummaryBoard(amount: BigDecimal) {
        val finishResultLL = getCachedView(ViewIds.finish_result_ll) as LinearLayout
        finishResultLL.visibility = View.GONE
        val summaryBoardLL = getCachedView(ViewIds.summary_board_ll) as LinearLayout
        summaryBoardLL.visibility = View.VISIBLE
        val paymentLL = getCachedView(ViewIds.pay_method_ll) as LinearLayout
        paymentLL.visibility = View.VISIBLE
        val finishLL = getCachedView(ViewIds.finish_ll) as LinearLayout
        finishLL.visibility = View.GONE
    }

}
