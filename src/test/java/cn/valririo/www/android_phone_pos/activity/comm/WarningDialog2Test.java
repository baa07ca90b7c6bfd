/*
 * Signs in, marks the account as a trial one and opens the handover screen, which shows the
 * warning dialog at once. The test checks the dialog's texts, taps OK and waits for the screen to
 * finish. It then checks the screen's result and the stored account.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The warning dialog as the handover screen shows it to a trial account: its OK clears the account. */
@RunWith(RobolectricTestRunner.class)
public class WarningDialog2Test {

    @Test
    public void okOnTheTrialAccountWarningClearsTheAccount() throws Exception {
        SignedInShop.signIn();
        SettingsStore.saveDemoAccount("demo"); // as DemoAccountSelectorActivity keeps the trial account
        Activity handover = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), HandoverActivity.class));
        Dialog warning = Launch.dialogInFront(handover);
        // The message and the OK label are compared with the string resources, so the checks stay
        // in step with them.
        assertEquals(handover.getString(R.string.demo_account_warning), ((TextView) warning.findViewById(R.id.msg_tv)).getText().toString());
        assertEquals(handover.getString(R.string.exit_demo_account), ((TextView) warning.findViewById(R.id.ok_btn)).getText().toString());

        warning.findViewById(R.id.ok_btn).performClick();
        // Clearing the account may take several posted steps. Idling up to 20 rounds, and stopping
        // once the screen is finishing, keeps the wait bounded.
        for (int i = 0; i < 20 && !handover.isFinishing(); i++) {
            Launch.idle(1);
        }

        // The value 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK.
        assertEquals(1, shadowOf(handover).getResultCode());
        assertNull(SettingsStore.getAccount());
    }
}
