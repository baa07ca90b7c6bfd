package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.StubServerProcess;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.DemoAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in screen's trial button lists the trial accounts (DemoAccountSelectorActivity); the
 * picked one signs in and is kept as the demo account, which the handover offers to leave.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAccountSelectorActivityTest {

    @Test
    public void pickedTrialAccountSignsIn() throws Exception {
        StubServerProcess.ensure();
        Activity login = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), AccountLoginActivity.class));
        login.findViewById(R.id.privacy_tv).setActivated(true);
        login.findViewById(R.id.try_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        DemoAccount trial = new DemoAccount();
        trial.setAccount("demo");
        trial.setPassword("123456");
        ArrayList<DemoAccount> accounts = new ArrayList<>();
        accounts.add(trial);
        // the trial accounts come from outside the app: the test hands one over as their caller would
        Activity selector = Launch.launch(new Intent(asked.intent).putExtra("accounts", accounts));
        ((ListView) selector.findViewById(R.id.account_ls)).performItemClick(null, 0, 0);
        shadowOf(login).receiveResult(asked.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        for (int i = 0; i < 60 && !login.isFinishing(); i++) {
            Launch.idle(1);
            Launch.startServices();
        }

        assertTrue(login.isFinishing());
        assertEquals("demo", RamState.account.getAccount());
        assertEquals("demo", SettingsStore.getDemoAccount());
    }
}
