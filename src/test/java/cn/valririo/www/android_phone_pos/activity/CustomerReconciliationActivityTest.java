/*
 * Walks from the wholesale customer tab, opened by
 * WholesaleCustomerAddActivityTest.openCustomerTab, to one customer's bills. A row click records
 * the customer detail, whose receipt-detail row records the bills screen, and Launch.launch starts
 * each recorded intent. Each test then reads the fragment that the bills screen tagged with the
 * tab's class name. The amounts asserted come from the stub server's data, plus, in the payments
 * test, a payment posted to the server before the bills load.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerReconciliationActivityTest {

    /** A customer's detail, its bills, the payments tab: a payment made on the server is listed with its amount and what is left. */
    @Test
    public void paymentsTabListsThePaymentMade() throws Exception {
        Fragment customers = WholesaleCustomerAddActivityTest.openCustomerTab();
        // Posts the payment straight to the stub server: 30 paid against an opening debt of 80 for
        // customer 1004. The payments tab should then show 30 received and 50 still owed.
        String paid = SignedInShop.stub("zdwlapi/CustomerZdwlApi/refundMoney", "{\"customerUid\":1004,\"payMethodCode\":1,"
                + "\"orders\":[{\"orderNo\":\"INIT_DEBT_RETURN_MONEY\",\"debtMoney\":80,\"refundMoney\":30}]}");
        // The stub's raw answer is the failure message, so a refused payment shows the server's
        // reason.
        assertTrue(paid, paid.contains("\"status\":\"success\""));
        RecyclerView rows = customers.getView().findViewById(R.id.customer_rv);
        // The click only records the detail's intent; the next line starts it.
        rows.findViewHolderForAdapterPosition(4).itemView.performClick(); // 周记粮油店
        Activity detail = Launch.launch(shadowOf(customers.getActivity()).getNextStartedActivity());
        detail.findViewById(R.id.receipt_detail_ll).performClick();
        Activity bills = Launch.launch(shadowOf(detail).getNextStartedActivity());
        // Switches to the payments tab. Idling runs the main looper together with what worker
        // threads post, so the tab's answer from the stub server arrives and binds.
        bills.findViewById(R.id.refundLogBtn).performClick();
        Launch.idle(3);

        View tab = bills.getFragmentManager().findFragmentByTag(CustomerRefundLogDetailFragment.class.getName()).getView();
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // The list binds its rows only once laid out, so it is measured at the same 720 by 1280
        // size that Launch.png uses before row 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The tab's summary and the row agree: 30 received, and 80 - 30 = 50 of the debt left.
        assertEquals("30", ((TextView) tab.findViewById(R.id.actual_received_tv)).getText().toString());
        assertEquals("30|50", ((TextView) row.findViewById(R.id.received_amount_tv)).getText() + "|"
                + ((TextView) row.findViewById(R.id.debt_amount_tv)).getText());
    }

    /** A customer's detail, its bills: the receipts tab lists the customer's sale with its amounts and what is owed. */
    @Test
    public void receiptsTabListsTheCustomersOrder() throws Exception {
        Fragment customers = WholesaleCustomerAddActivityTest.openCustomerTab();
        RecyclerView rows = customers.getView().findViewById(R.id.customer_rv);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // 李记便利店
        Activity detail = Launch.launch(shadowOf(customers.getActivity()).getNextStartedActivity());
        detail.findViewById(R.id.receipt_detail_ll).performClick();
        Activity bills = Launch.launch(shadowOf(detail).getNextStartedActivity());
        Launch.idle(3);

        View tab = bills.getFragmentManager().findFragmentByTag(CustomerReceiptDetailFragment.class.getName()).getView();
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Rows are matched by order number, not position; if no row shows the number, the
        // assertion below fails.
        String shown = "";
        // Only the rows that fit in the 1280-pixel height are children, so the order has to be
        // among those.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView no = row.findViewById(R.id.order_no_tv);
            if (no != null && no.getText().toString().equals("XS202601150001")) {
                shown = ((TextView) row.findViewById(R.id.date_tv)).getText() + "|"
                        + ((TextView) row.findViewById(R.id.should_received_tv)).getText() + "|"
                        + ((TextView) row.findViewById(R.id.actual_received_tv)).getText() + "|"
                        + ((TextView) row.findViewById(R.id.debt_tv)).getText();
            }
        }
        // Date, amount due, amount received and amount owed, joined by bars: 100 due less 70
        // received leaves 30 owed.
        assertEquals("2026-01-15 10:20:00|100|70|30", shown);
    }
}
