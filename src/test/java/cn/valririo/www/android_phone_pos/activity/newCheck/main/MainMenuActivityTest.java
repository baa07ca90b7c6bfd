/*
 * Both tests start from menu(), which signs in, launches MainMenuActivity and consumes the first
 * started activity after asserting that it is WkMainActivity. Because that start is consumed, the
 * next one fetched belongs to the grid item clicked. Item 1 opens SettingActivity. Item 2 asks in
 * a dialog, and after ok it finishes the menu and opens CashierLoginActivity with the extra from
 * set to 1.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock-taking edition's menu: it opens the stock-taking home first, then offers settings and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private static Activity menu() throws Exception {
        SignedInShop.signIn();
        Activity menu = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        // Fetching the home's start also removes it from the queue, so each test sees only what
        // its own click starts.
        assertEquals(WkMainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        return menu;
    }

    @Test
    public void settingsEntryOpensTheSettings() throws Exception {
        Activity menu = menu();
        ((GridView) menu.findViewById(R.id.menu_gv)).performItemClick(null, 1, 1);
        assertEquals(SettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAsksThenReturnsToTheCashierSignIn() throws Exception {
        Activity menu = menu();
        ((GridView) menu.findViewById(R.id.menu_gv)).performItemClick(null, 2, 2);
        // One idle step lets the logout dialog come up before its ok button is looked up.
        Launch.idle(1);
        Launch.dialogInFront(menu).findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        assertTrue(menu.isFinishing());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(CashierLoginActivity.class.getName(), next.getComponent().getClassName());
        // With default 0, a missing from extra fails the assertion instead of passing by chance.
        assertEquals(1, next.getIntExtra("from", 0));
    }
}
