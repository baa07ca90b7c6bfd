package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerUpdateActivityTest {

    /**
     * The paid level screen started from its manifest entry (nothing in the program starts it) for
     * the member: the level is chosen and paid in cash; the server puts the member on it.
     */
    @Test
    public void paidLevelIsGivenToTheMember() throws Exception {
        SignedInShop.signIn();
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity upgrade = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerUpdateActivity.class)
                .putExtra("sdkCustomer", member));
        paidLevelIsTaken(upgrade);
    }

    /** On the paid level screen: the only level chosen and paid in cash; the server puts member M5001 on it and the screen closes. */
    static void paidLevelIsTaken(Activity upgrade) throws Exception {
        upgrade.onWindowFocusChanged(true);
        Launch.idle(2);

        ListView levels = upgrade.findViewById(R.id.update_ls);
        assertTrue(Launch.texts(upgrade).toString(), levels.getAdapter().getCount() == 1);
        levels.performItemClick(levels.getAdapter().getView(0, null, levels), 0, 0);
        upgrade.findViewById(R.id.ok_update_tv).performClick();
        Intent payInfo = shadowOf(upgrade).getNextStartedActivityForResult().intent;
        Activity pay = Launch.launch(payInfo);
        pay.findViewById(R.id.ok_tv).performClick();
        shadowOf(upgrade).receiveResult(payInfo, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(5);

        String after = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        assertTrue(after, after.contains("\"customerCategoryUid\":302"));
        assertTrue(upgrade.isFinishing());
    }
}
