/*
 * Upgrades member M5001 to the paid level from the detail screen. It then runs the same steps and
 * checks as CustomerUpdateActivityTest.paidLevelIsTaken: one level in the list, paid in cash,
 * level 302 on the server and the screen closed.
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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerUpgradeActivityTest {

    /** The member's detail screen, upgrade: the paid level is chosen and paid in cash; the server puts the member on it. */
    @Test
    public void paidLevelIsGivenToTheMember() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity detail = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", member));
        detail.findViewById(R.id.upgrade_btn).performClick();
        // The upgrade button starts the level screen for result; its intent is launched directly,
        // and no result is routed back to the detail screen.
        Activity upgrade = Launch.launch(shadowOf(detail).getNextStartedActivityForResult().intent);
        CustomerUpdateActivityTest.paidLevelIsTaken(upgrade);
    }
}
