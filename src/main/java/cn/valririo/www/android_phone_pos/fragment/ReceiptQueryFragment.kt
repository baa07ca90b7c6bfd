package cn.valririo.www.android_phone_pos.fragment

import android.os.Bundle
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.WholesaleCustomer
import com.squareup.otto.Subscribe

/**
 * Result list of the receipt query screen: the receipts of one query type matching the dates,
 * order number, cashier and customer chosen there (or one order number), without the search bar.
 */
class ReceiptQueryFragment : WholesaleReceiptFragment() {

    /** Otto finds only the subscribers a class declares itself, not those it inherits. */
    @Subscribe
    override fun onHttpResponse(resp: ApiRespondData<*>) = super.onHttpResponse(resp)

    companion object {
        /** One order by number; from is where the query screen was opened (0 sales list). */
        @JvmStatic
        fun newInstanceByOrderNo(from: Int, orderNo: String?, queryType: Int): ReceiptQueryFragment {
            return newInstance(from, null, null, orderNo, null, null, queryType)
        }

        @JvmStatic
        fun newInstance(
            from: Int, beginDate: String?, endDate: String?, orderNo: String?,
            cashier: SdkCashier?, customer: WholesaleCustomer?, queryType: Int
        ): ReceiptQueryFragment {
            val fragment = ReceiptQueryFragment()
            val bundle = Bundle()
            bundle.putInt("type", if (queryType == 0) 1 else queryType)
            bundle.putInt("from", from)
            fragment.arguments = bundle
            fragment.setQuery(beginDate, endDate, orderNo, cashier, customer)
            fragment.setSource(1)
            return fragment
        }

        @JvmField
        val factory = QueryFactory
    }

    object QueryFactory {
        fun createForOrder(from: Int, orderNo: String?, queryType: Int): ReceiptQueryFragment =
            newInstanceByOrderNo(from, orderNo, queryType)

        fun createForQuery(
            from: Int, beginDate: String?, endDate: String?, orderNo: String?,
            cashier: SdkCashier?, customer: WholesaleCustomer?, queryType: Int
        ): ReceiptQueryFragment = newInstance(from, beginDate, endDate, orderNo, cashier, customer, queryType)
    }
}
