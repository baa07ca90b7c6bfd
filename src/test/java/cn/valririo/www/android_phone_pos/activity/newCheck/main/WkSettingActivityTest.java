/*
 * Signs the demo shop in and opens the stock-taking settings screen, checking that it shows the
 * signed-in cashier, the cashier number 1001 and the account. It then taps the cashier logout,
 * confirms the dialog and waits for the screen to finish, expecting result code 2.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.main;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock-taking edition's settings (from its manifest entry): who is signed in, and the cashier's logout. */
@RunWith(RobolectricTestRunner.class)
public class WkSettingActivityTest {

    @Test
    public void cashierLogoutHandsTheShiftOver() throws Exception {
        SignedInShop.signIn();
        Activity setting = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WkSettingActivity.class));
        List<String> texts = Launch.texts(setting);
        // The failure message prints every text found on the screen, so a missing name shows what
        // was there instead.
        assertTrue(texts.toString(), texts.contains("张三") && texts.contains("1001") && texts.contains("demo"));

        DeviceUtil.resetClickTime();
        setting.findViewById(R.id.cashier_logout_btn).performClick();
        // One idle step lets the confirmation dialog appear before it is looked up in front of the
        // screen.
        Launch.idle(1);
        Launch.dialogInFront(setting).findViewById(R.id.ok_btn).performClick();
        // Finishing can take several looper turns, so the loop idles one step at a time, at most
        // 20 times, and stops once the activity is finishing; if it never finishes, the
        // result-code check below fails instead of the test hanging.
        for (int i = 0; i < 20 && !setting.isFinishing(); i++) {
            Launch.idle(1);
        }
        // result 2: the stock-taking home goes back to the cashier sign-in
        assertEquals(2, shadowOf(setting).getResultCode());
    }
}
