/*
 * Hosts a ReceiptQueryFragment in contentFl, built from the launch intent's extras. A nonzero
 * "queryType" looks up one order by "orderNo". Zero passes the full filter set: date range, order
 * number, cashier, customer and "from". When the base activity reports a restore, nothing here is
 * built.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.fragment.ReceiptQueryFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.WholesaleCustomer
import kotlinx.android.synthetic.main.layout_wholesale_receipt_query.*

class WholesaleReceiptQueryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before setContentView, so a restored instance gets no layout or fragment from
        // this method.
        if (restored) {
            return
        }
        setContentView(cn.valririo.www.android_phone_pos.newWholesale.R.layout.layout_wholesale_receipt_query)

        rightIv.visibility = View.INVISIBLE
        titleTv.text = AndroidUtil.getString(R.string.wholesale_title_receipt_query)

        val queryType = intent.getIntExtra("queryType", 0)
        // Any nonzero queryType takes the order-number path with a fixed first argument of 0.
        if (queryType != 0) {
            val orderNo = intent.getStringExtra("orderNo")
            val fragment = ReceiptQueryFragment.newInstanceByOrderNo(0, orderNo, queryType)
            // The fragment is tagged with its class name, and commitAllowingStateLoss lets the add
            // go through even after state has been saved.
            fragmentManager.beginTransaction().add(R.id.contentFl, fragment, fragment::class.java.name).commitAllowingStateLoss()
        } else {
            val beginDate = intent.getStringExtra("beginDate")
            val endDate = intent.getStringExtra("endDate")
            val orderNo = intent.getStringExtra("orderNo")
            val customer = intent.getParcelableExtra<WholesaleCustomer>("customer")
            // The nullable cast yields null when the extra is absent.
            val cashier = intent.getSerializableExtra("cashier") as SdkCashier?
            val from = intent.getIntExtra("from", 0)
            val fragment = ReceiptQueryFragment.newInstance(from, beginDate, endDate, orderNo, cashier, customer, queryType)
            fragmentManager.beginTransaction().add(R.id.contentFl, fragment, fragment::class.java.name).commitAllowingStateLoss()
        }
    }

    companion object
}
