/*
 * A menu screen for report analysis. The back icon finishes the activity, and each of four rows
 * opens its own analysis activity through one shared click listener. A restored instance still
 * runs super.onCreate but skips the layout and listeners.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import kotlinx.android.synthetic.main.activity_wholesale_report.*

/**
 * 报表分析
 */
class WholesaleReportActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs in both branches, so base setup always happens; only the layout and
        // the listeners are skipped on restore.
        if (restored) {
            super.onCreate(savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_report)

        rightIv.visibility = View.GONE
        titleTv.text = getString(R.string.wholesale_report)
        leftIv.setOnClickListener(this)
        sell_summary_analyse_ll.setOnClickListener(this)
        product_sell_analyse_ll.setOnClickListener(this)
        customer_sell_analyse_ll.setOnClickListener(this)
        employee_analyse_ll.setOnClickListener(this)
    }

    // One listener serves all five views and dispatches on the view id. A null view or any other
    // id does nothing.
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.leftIv->{
                finish()
            }
            R.id.sell_summary_analyse_ll->{
                // Each report screen is started with a plain intent that carries no extras.
                val intent = Intent(this, SellSummaryAnalyseActivity::class.java)
                startActivity(intent)
            }
            R.id.product_sell_analyse_ll->{
                val intent = Intent(this, ProductSaleAnalyseActivity::class.java)
                startActivity(intent)
            }
            R.id.customer_sell_analyse_ll->{
                val intent = Intent(this, CustomerSaleAnalyseActivity::class.java)
                startActivity(intent)
            }
            R.id.employee_analyse_ll->{
                val intent = Intent(this, EmployeeAnalyseActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
