package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import app.json.JsonHelper;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesaleCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleCustomerDetailActivityTest {

    /** Opened from the customer list: shows the trade totals, saves an edited phone number. */
    @Test
    public void showsTheCustomersDebtAndSavesTheEdit() throws Exception {
        SignedInShop.signIn();
        String page = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"李记便利店\"}");
        String row = new JSONObject(page).getJSONObject("data").getJSONArray("result").getJSONObject(0).toString();
        WholesaleCustomer customer = JsonHelper.getGson().fromJson(row, WholesaleCustomer.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WholesaleCustomerDetailActivity.class);
        intent.putExtra("wholesaleCustomer", customer);
        Activity detail = Launch.launch(intent);
        detail.onWindowFocusChanged(true);
        Launch.idle(2);

        String debt = new BigDecimal(new JSONObject(row).getString("debtMoney")).stripTrailingZeros().toPlainString();
        assertEquals(debt, ((TextView) detail.findViewById(R.id.debt_amount_tv)).getText().toString());
        ((TextView) detail.findViewById(R.id.phone_et)).setText("13711119999");
        detail.findViewById(R.id.save_btn).performClick();
        Launch.idle(3);

        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        String stored = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"李记便利店\"}");
        assertTrue(stored, stored.contains("\"tel\":\"13711119999\""));
    }
}
