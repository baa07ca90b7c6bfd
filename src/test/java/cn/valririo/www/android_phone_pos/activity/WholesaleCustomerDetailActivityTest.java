/*
 * Opens a customer's detail from the tab's second row and compares the debt on screen with the
 * server's value, read back before the check so no amount is hard-coded. It then edits the phone
 * number, saves, and confirms the new number on the server record found by the same keyword.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleCustomerDetailActivityTest {

    /** Opened from the customer list: shows the trade totals, saves an edited phone number. */
    @Test
    public void showsTheCustomersDebtAndSavesTheEdit() throws Exception {
        Fragment customers = WholesaleCustomerAddActivityTest.openCustomerTab();
        RecyclerView rows = customers.getView().findViewById(R.id.customer_rv);
        // Position 1 depends on the fixture's list order. The holder exists only because
        // openCustomerTab laid the list out.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // 李记便利店
        Activity detail = Launch.launch(shadowOf(customers.getActivity()).getNextStartedActivity());
        String page = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"李记便利店\"}");
        // The first entry in data.result is taken as the keyword's match.
        String row = new JSONObject(page).getJSONObject("data").getJSONArray("result").getJSONObject(0).toString();
        detail.onWindowFocusChanged(true);
        Launch.idle(2);

        // The server value is normalised before the compare. For example "50.00" gives 5E+1 after
        // stripTrailingZeros and "50" after toPlainString, so the text view must show the plain
        // form without trailing zeros.
        String debt = new BigDecimal(new JSONObject(row).getString("debtMoney")).stripTrailingZeros().toPlainString();
        assertEquals(debt, ((TextView) detail.findViewById(R.id.debt_amount_tv)).getText().toString());
        ((TextView) detail.findViewById(R.id.phone_et)).setText("13711119999");
        detail.findViewById(R.id.save_btn).performClick();
        Launch.idle(3);

        // Saving must close the screen with RESULT_OK, and the new number must then appear as the
        // record's tel.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        String stored = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"李记便利店\"}");
        assertTrue(stored, stored.contains("\"tel\":\"13711119999\""));
    }
}
