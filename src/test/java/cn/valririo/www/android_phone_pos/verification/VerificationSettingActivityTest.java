/*
 * Checks that the web-order verification settings are stored as soon as they are ticked. The first
 * test reaches the settings through the verification screen's help link and ticks automatic
 * verification and printing after verification. It then leaves with the back key and reads both
 * through AppSettings. The second test builds the settings screen directly and toggles one box
 * twice. After each click it compares the box with the stored value, with no leaving step in
 * between.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verification settings (the verification screen's help link): what is ticked holds for the web-order verification. */
@RunWith(RobolectricTestRunner.class)
public class VerificationSettingActivityTest {

    @Test
    public void tickedAutoVerificationAndPrintingHoldOnceTheSettingsAreLeft() throws Exception {
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openVerification(host);
        Activity scan = Launch.launch(shadowOf(host).getNextStartedActivity());
        // The help link starts the settings screen for a result, so the test fetches that intent
        // and launches it.
        scan.findViewById(R.id.help_tv).performClick();
        Activity settings = Launch.launch(shadowOf(scan).getNextStartedActivityForResult().intent);
        settings.findViewById(R.id.weborderAutoVerificationCb).performClick();
        settings.findViewById(R.id.weborderVerificationKitchenprintCb).performClick();
        // The back key is sent through onKeyDown, which is where the screen handles leaving.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The idle lets any work queued by leaving finish before the stored values are read.
        Launch.idle(1);

        assertTrue(settings.isFinishing());
        assertTrue(AppSettings.autoVerifyWebOrder());
        assertTrue(AppSettings.printAfterVerification());
    }

    /** Each tick is stored as it is made, so it holds though the screen is never closed (the process may be killed in the background). */
    @Test
    public void tickedAutoVerificationHoldsWhileTheSettingsAreOpen() throws Exception {
        SignedInShop.signIn();
        // The settings screen is built directly, without the verification screen, because only its
        // storing is under test.
        Activity settings = Robolectric.buildActivity(VerificationSettingActivity.class).setup().get();
        CheckBox auto = settings.findViewById(R.id.weborderAutoVerificationCb);
        // The box is toggled twice, once to each state, so a value that is stored in only one
        // direction fails one of the two checks.
        auto.performClick();
        assertEquals(auto.isChecked(), AppSettings.autoVerifyWebOrder());
        auto.performClick();
        assertEquals(auto.isChecked(), AppSettings.autoVerifyWebOrder());
    }
}
