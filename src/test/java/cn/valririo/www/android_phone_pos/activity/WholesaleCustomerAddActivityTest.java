package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesaleCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleCustomerAddActivityTest {

    @Test
    public void savesTheCustomerOnTheServerAndReturnsIt() throws Exception {
        SignedInShop.signIn();
        Activity add = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesaleCustomerAddActivity.class));
        ((TextView) add.findViewById(R.id.name_et)).setText("王五批发部");
        ((TextView) add.findViewById(R.id.phone_et)).setText("13755550001");
        ((TextView) add.findViewById(R.id.original_debt_et)).setText("30");
        add.findViewById(R.id.save_btn).performClick();
        Launch.idle(3);

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        WholesaleCustomer saved = shadowOf(add).getResultIntent().getParcelableExtra("saveCustomer");
        assertEquals("王五批发部", saved.getName());
        String stored = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"王五批发部\"}");
        assertTrue(stored, stored.contains("\"uid\":" + saved.getUid()) && stored.contains("\"debtMoney\":30"));
    }
}
