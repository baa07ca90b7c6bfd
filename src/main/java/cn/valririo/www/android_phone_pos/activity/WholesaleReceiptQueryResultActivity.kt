/*
 * Shows receipt results by adding a WholesaleReceiptFragment to contentFl. Before the fragment is
 * attached, it receives the date range, order number, cashier and customer taken from the launch
 * intent, plus source 1. A restored instance returns early, so neither the layout nor the fragment
 * is set up again.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.fragment.WholesaleReceiptFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import app.util.DateUtil as DatetimeUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.WholesaleCustomer
import kotlinx.android.synthetic.main.layout_wholesale_receipt_query.*

class WholesaleReceiptQueryResultActivity : BaseActivity() {
    // Defaults to 30 days before today, with endDate defaulting to today. onCreate replaces both
    // with the intent's values before they are used.
    private var beginDate: String = DateRangeHelper.getDaysAgoDate(30)
    private var endDate: String = DatetimeUtil.getDateStr()
    private var webOrderNo: String? = null
    private var cashier: SdkCashier? = null
    private var customer: WholesaleCustomer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restored) {
            return
        }
        setContentView(R.layout.layout_wholesale_receipt_query)
        rightIv.visibility = View.INVISIBLE
        titleTv.text = AndroidUtil.getString(R.string.wholesale_title_receipt_query)

        // Overwrites the defaults with the extras.
        beginDate = intent.getStringExtra("beginDate")
        endDate = intent.getStringExtra("endDate")
        webOrderNo = intent.getStringExtra("orderNo")
        cashier = intent.getSerializableExtra("cashier") as SdkCashier?
        customer = intent.getParcelableExtra<WholesaleCustomer>("customer") as WholesaleCustomer?

        val fragment = WholesaleReceiptFragment.newInstance(1)
        // setQuery and setSource run before the transaction, so the fragment holds its query
        // before it is attached.
        fragment.setQuery(beginDate, endDate, webOrderNo, cashier, customer)
        fragment.setSource(1)
        fragmentManager.beginTransaction().add(R.id.contentFl, fragment, fragment::class.java.name).commitAllowingStateLoss()
    }

    companion object
}
