/*
 * Recharges member M5001 by 100 from the detail screen, then checks the new balance on the server.
 * The detail screen gets the member as the sdkCustomer extra, and its recharge button opens the
 * recharge screen. The amount is typed on the number keys, and ok starts the payment screen for
 * result. That screen's result is handed back by hand before the member is read again.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerRechargeActivityTest {

    /** The member's detail screen, recharge: 100 typed on the keyboard, paid in cash; the server adds it to the balance. */
    @Test
    public void rechargeTypedOnTheKeyboardIsAddedToTheMembersBalance() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity detail = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", member));
        detail.findViewById(R.id.recharge_btn).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        Activity recharge = Launch.launch(open);

        recharge.onWindowFocusChanged(true);
        // Keys 1 then 00 type the amount 100.
        recharge.findViewById(R.id.num_1).performClick();
        recharge.findViewById(R.id.num_00).performClick();
        recharge.findViewById(R.id.ok_btn).performClick();
        Intent payInfo = shadowOf(recharge).getNextStartedActivityForResult().intent;
        Activity pay = Launch.launch(payInfo);
        pay.findViewById(R.id.ok_tv).performClick();
        // Robolectric does not deliver the payment screen's result, so it is passed to the
        // recharge screen here.
        shadowOf(recharge).receiveResult(payInfo, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(3);

        String after = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        // A balance of 150 after adding 100 means the member started at 50.
        assertTrue(after, after.contains("\"money\":150"));
        assertTrue(recharge.isFinishing());
    }
}
