/*
 * Checks that launching H5LoginActivity for a shop that is already signed in, but whose
 * RamState.user has been cleared, fetches the user again as account demo, finishes, and starts a
 * screen that resolves to NewWholesaleMainActivity.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivity;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-service H5 edition's start after sign-in: the shop's user info comes down and the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class H5LoginActivityTest {

    @Test
    public void signedInShopEntersTheMainScreen() throws Exception {
        SignedInShop.signIn();
        // With the user cleared, the later check on account demo can only pass if the H5 start
        // fetched the user itself, not because sign-in left it set.
        RamState.user = null;
        // WelcomeActivity.launchMain of the selfhelpH5 edition
        Activity h5 = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), H5LoginActivity.class));
        // Capped at ten idle rounds, so a start that never finishes fails the assertion below
        // instead of hanging.
        for (int i = 0; i < 10 && !h5.isFinishing(); i++) {
            Launch.idle(1);
        }
        assertTrue(h5.isFinishing());
        assertEquals("demo", RamState.user.getAccount());
        // The started intent is resolved through the package manager rather than read from its
        // component, so a start by action is matched too.
        Intent next = shadowOf(h5).getNextStartedActivity();
        assertEquals(NewWholesaleMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }
}
