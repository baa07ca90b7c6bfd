/*
 * Opens the settings list, clicks row 10, launches the activity that started, and checks two
 * labels. The version label must read "版本 1.0", and the account label must show "demo", the
 * account SignedInShop signs in with.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "About" of the retail settings menu shows the app's version and the signed-in store account. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndTheStoreAccount() throws Exception {
        SignedInShop.signIn();
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 10, 10);
        // The About screen is started without a result, so its intent is taken from the
        // application's started-activity record and launched.
        Activity about = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        assertEquals("demo", ((TextView) about.findViewById(R.id.account_tv)).getText().toString());
    }
}
