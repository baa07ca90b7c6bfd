/*
 * Checks that the wholesale main screen's exit signs the cashier out and that the cashier sign-in
 * brings them back. After the shop sign-in, exit finishes the main screen and empties the
 * cashier's login time, and the next screen must be the cashier sign-in. Filling it in and tapping
 * sign-in then leads back to the main screen with a login time set again.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivity;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wholesale main screen's exit: the cashier signs out, and signs in again on the cashier sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CashierLoginActivityTest {

    @Test
    public void exitFromMainScreenSignsTheCashierOutAndBackIn() throws Exception {
        SignedInShop.signIn();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), NewWholesaleMainActivity.class));
        main.findViewById(R.id.exit_tv).performClick();
        assertTrue(main.isFinishing());
        // An empty login time is how the signed-out cashier shows up in RamState.
        assertEquals("", RamState.cashierData.getLoginDatetime());
        Activity cashier = Launch.follow(main, 1);
        assertEquals(CashierLoginActivity.class, cashier.getClass());

        ((TextView) cashier.findViewById(R.id.account_name_et)).setText("demo");
        ((TextView) cashier.findViewById(R.id.account_tv)).setText("1001");
        ((TextView) cashier.findViewById(R.id.password_tv)).setText("123456");
        cashier.findViewById(R.id.login_btn).performClick();
        // At most 30 rounds, each also starting requested services, until the cashier sign-in
        // finishes.
        for (int i = 0; i < 30 && !cashier.isFinishing(); i++) {
            Launch.idle(1);
            Launch.startServices();
        }
        Intent next = shadowOf(cashier).getNextStartedActivity();
        assertEquals(NewWholesaleMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // A non-empty login time shows the cashier was signed in again, not merely navigated back.
        assertTrue(RamState.cashierData.getLoginDatetime().length() > 0);
    }
}
