/*
 * Pays part of a customer's debt. The detail, debt list and settlement screens each only record
 * their next intent, which Launch.launch then opens, so the chain from the tab's fifth row is
 * driven step by step. The debt starts at 80 and 30 is paid. The server must then hold 80 - 30 =
 * 50 as both initialDebtMoney and debtMoney, and the customer's refund log must record refundMoney
 * 30.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleOrderSettlementActivityTest {

    /** The customer tab, a customer, its debts: part of the initial debt paid; the server holds the smaller debt and the payment. */
    @Test
    public void paysPartOfTheCustomersDebt() throws Exception {
        Fragment customers = WholesaleCustomerAddActivityTest.openCustomerTab();
        RecyclerView rows = customers.getView().findViewById(R.id.customer_rv);
        rows.findViewHolderForAdapterPosition(4).itemView.performClick(); // 周记粮油店
        Activity detail = Launch.launch(shadowOf(customers.getActivity()).getNextStartedActivity());
        detail.findViewById(R.id.debt_detail_ll).performClick();
        Activity debts = Launch.launch(shadowOf(detail).getNextStartedActivity());
        // Focus is sent by hand and the looper runs twice so the debt list has loaded before its
        // total is read.
        debts.onWindowFocusChanged(true);
        Launch.idle(2);
        String owed = ((TextView) debts.findViewById(R.id.debt_amount_tv)).getText().toString();
        // startsWith rather than equals allows for decimal digits after 80.
        assertTrue(owed, owed.startsWith("80"));
        // Every debt row is selected before paying. The actual amount of 30 typed next is less
        // than the 80 owed, so 50 must remain.
        debts.findViewById(R.id.select_all_tv).performClick();
        debts.findViewById(R.id.pay_btn).performClick();
        Activity settle = Launch.launch(shadowOf(debts).getNextStartedActivity());
        ((TextView) settle.findViewById(R.id.actual_amount_et)).setText("30");
        settle.findViewById(R.id.print_tv).performClick();
        settle.findViewById(R.id.complete_btn).performClick();
        Launch.idle(3);

        assertTrue(settle.isFinishing());
        String stored = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"周记粮油店\"}");
        assertTrue(stored, stored.contains("\"initialDebtMoney\":50") && stored.contains("\"debtMoney\":50"));
        String log = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerRefundLog", "{\"customerUid\":1004}");
        assertTrue(log, log.contains("\"refundMoney\":30"));
    }
}
