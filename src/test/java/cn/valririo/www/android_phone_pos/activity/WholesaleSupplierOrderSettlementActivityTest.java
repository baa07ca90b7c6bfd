/*
 * Pays part of a supplier's debt. The test opens the supplier list through
 * WholesaleSupplierActivityTest.openList, then the third row's detail and its debt list. There it
 * selects all debts, pays 50 and completes. The server must then hold 88.5 − 50 = 38.5 as the
 * supplier's unsettled amount, and a received amount of 61.5 on the debt order.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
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
public class WholesaleSupplierOrderSettlementActivityTest {

    /** The drawer's supplier list, a row, its debts: the unpaid purchase part-paid; the server holds the smaller debt. */
    @Test
    public void paysPartOfTheSuppliersDebt() throws Exception {
        Activity list = WholesaleSupplierActivityTest.openList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity detail = Launch.launch(shadowOf(list).getNextStartedActivity());
        detail.findViewById(R.id.debt_detail_ll).performClick();
        Activity debts = Launch.launch(shadowOf(detail).getNextStartedActivity());
        // Window focus is given by hand, and the screen then idles so that the debt amount is
        // shown before it is read.
        debts.onWindowFocusChanged(true);
        Launch.idle(2);
        String owed = ((TextView) debts.findViewById(R.id.debt_amount_tv)).getText().toString();
        // startsWith lets both "88.5" and a form with more decimals such as "88.50" pass.
        assertTrue(owed, owed.startsWith("88.5"));
        debts.findViewById(R.id.select_all_tv).performClick();
        debts.findViewById(R.id.pay_btn).performClick();
        Activity settle = Launch.launch(shadowOf(debts).getNextStartedActivity());
        ((TextView) settle.findViewById(R.id.actual_amount_et)).setText("50");
        settle.findViewById(R.id.print_tv).performClick();
        settle.findViewById(R.id.complete_btn).performClick();
        Launch.idle(3);

        assertTrue(settle.isFinishing());
        String stored = SignedInShop.stub("zdwlapi/SupplierZdwlApi/querySupplier", "{\"supplierName\":\"东莞利民\"}");
        // 88.5 owed less the 50 paid leaves 38.5.
        assertTrue(stored, stored.contains("\"unSettlementAmount\":38.5"));
        String left = SignedInShop.stub("zdwlapi/SupplierZdwlApi/queryDebtOrder", "{\"supplierUid\":2003}");
        assertTrue(left, left.contains("\"receivedAmount\":61.5"));
    }
}
