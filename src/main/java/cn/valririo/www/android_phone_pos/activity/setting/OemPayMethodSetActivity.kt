/*
 * Lists the OEM pay methods stored through CustomPayMethodDao and lets the user switch each one
 * between enable 1, shown checked, and 5. loadPayMethods queries them and copies display fields
 * from ManagerApp.initHelper.payMethods, and PayMethodAdapter renders payMethods with a radio
 * button per row. A tap persists the new state and mirrors it into the matching
 * RamState.payMethods entry. It then rebuilds RamState.cashierData.cashierTicketPayments; the list
 * it edits is the same one the adapter reads.
 */
package cn.valririo.www.android_phone_pos.activity.setting

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import app.data.dao.CustomPayMethodDao
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.vo.CashierTicketPayment
import cn.valririo.www.vo.SdkCustomerPayMethod
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal

class OemPayMethodSetActivity : BaseSettingActivity() {
    /**
     * Filled once in onCreate before the adapter is created. The adapter and the click handler
     * both index into it by list position.
     */
    private lateinit var payMethods: List<SdkCustomerPayMethod>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_method_set)
        findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.menu_payment)
        loadPayMethods()
        val adapter = PayMethodAdapter()
        findViewById<ListView>(R.id.pay_method_list).adapter = adapter
        findViewById<ListView>(R.id.pay_method_list).setOnItemClickListener { _, _, position, _ ->
            val payMethod = payMethods[position]
            // Toggle the method's enable state between 1 and 5
            payMethod.enable = if (payMethod.enable == 1) 5 else 1
            CustomPayMethodDao.getInstance().updateMethod(payMethod)
            adapter.notifyDataSetChanged()
            // Only the first RamState method with the same code is updated. If none matches, the
            // in-memory list is left unchanged.
            for (sdkCustomerPayMethod in RamState.payMethods) {
                if (sdkCustomerPayMethod.code == payMethod.code) {
                    sdkCustomerPayMethod.enable = payMethod.enable
                    break
                }
            }
            // Rebuild the cashier's ticket payments, keeping existing amounts and counts
            val payments = RamState.cashierData.cashierTicketPayments
            // The rebuilt list follows the order of RamState.payMethods. A method with no
            // existing payment starts at a zero amount and its default count.
            val rebuiltPayments = ArrayList<CashierTicketPayment>(RamState.payMethods.size)
            for (sdkCustomerPayMethod in RamState.payMethods) {
                val ticketPayment = CashierTicketPayment()
                ticketPayment.sdkCustomerPayMethod = sdkCustomerPayMethod
                ticketPayment.amount = BigDecimal.ZERO
                // Payments whose method code is absent from RamState.payMethods are not carried
                // over. For example, payments A(10, count 2) and C(5, count 1) with methods A and
                // B give A(10, 2) and B(0).
                for (payment in payments) {
                    if (sdkCustomerPayMethod.code == payment.sdkCustomerPayMethod.code) {
                        ticketPayment.amount = payment.amount
                        ticketPayment.count = payment.count
                        break
                    }
                }
                rebuiltPayments.add(ticketPayment)
            }
            RamState.cashierData.cashierTicketPayments = rebuiltPayments
        }
    }

    private fun loadPayMethods() {
        // Only rows with isOem 1 and enable 1 or 5 are listed, so a method in any other state
        // never appears here.
        payMethods = CustomPayMethodDao.getInstance().queryMethods("isOem=? AND (enable=? OR enable=?)", arrayOf("1", "1", "5"))
        for (method in payMethods) {
            // Display fields come from the first initHelper method with the same code. A method
            // with no match keeps the values read from the database.
            for (sdkCustomerPayMethod in ManagerApp.initHelper.payMethods) {
                if (method.code == sdkCustomerPayMethod.code) {
                    method.displayNameId = sdkCustomerPayMethod.displayNameId
                    method.apiName = sdkCustomerPayMethod.apiName
                    method.showName = sdkCustomerPayMethod.showName
                    break
                }
            }
        }
    }

    inner class PayMethodAdapter : BaseAdapter() {
        override fun getCount(): Int = payMethods.size

        override fun getItem(position: Int): Any = payMethods[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: Holder
            val view: View
            // Rows are recycled. A new view gets a Holder stored in its tag, and a reused view
            // takes its Holder back from the tag.
            if (convertView == null) {
                view = View.inflate(parent.context, R.layout.adapter_setting_value_selector, null)
                holder = Holder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as Holder
            }
            holder.bind(position)
            return view
        }

        inner class Holder(private val rootView: View) {
            fun bind(position: Int) {
                // The row shows name, not showName, and is checked only when enable is 1, so a
                // method at 5 shows unchecked.
                val payMethod = payMethods[position]
                (rootView.findViewById(R.id.value_tv) as TextView).setText(payMethod.name)
                (rootView.findViewById(R.id.radio_button) as RadioButton).isChecked = payMethod.enable == 1
            }
        }
    }
}
