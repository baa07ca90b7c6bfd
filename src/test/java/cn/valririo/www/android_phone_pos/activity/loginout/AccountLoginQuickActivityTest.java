/*
 * Tests the cashier quick login reached from the sign-in screen. signIn reuses reachLogin, opens
 * the quick-login screen, fills store account, job number and password, then idles until the
 * screen finishes or a toast appears. On success the test checks where the next intent resolves,
 * the cashier in RamState and one open handover, then opens the main screen and waits out its
 * syncs. On failure it checks the toast and that no cashier is set. tearDown signs out the same
 * way the account test does.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.dao.HandoverDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.StubServerProcess;
import cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivity;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cashier sign-in (the quick login of the sign-in screen), against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginQuickActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServerProcess.ensure();
    }

    @After
    public void tearDown() {
        // A fresh instance is enough, because its tearDown only clears the stored account and
        // static RamState fields. That also leaves cashierData null for the next test.
        new AccountLoginActivityTest().tearDown();
    }

    /** The sign-in screen's quick-login button, then store account, job number and password. */
    private static Activity signIn(String jobNumber, String password) throws Exception {
        Activity login = AccountLoginActivityTest.reachLogin();
        login.findViewById(R.id.quick_login_btn).performClick();
        Activity quick = Launch.follow(login, 1);
        assertEquals(AccountLoginQuickActivity.class, quick.getClass());
        ((TextView) quick.findViewById(R.id.account_name_et)).setText("demo");
        ((TextView) quick.findViewById(R.id.account_tv)).setText(jobNumber);
        ((TextView) quick.findViewById(R.id.password_tv)).setText(password);
        quick.findViewById(R.id.login_btn).performClick();
        // The loop runs at most 30 rounds and stops on a finish or the first toast. Each round
        // also starts the services the app asked for, which Robolectric does not run on its own.
        for (int i = 0; i < 30 && !quick.isFinishing() && AccountLoginActivityTest.lastToast() == null; i++) {
            Launch.idle(1);
            Launch.startServices();
        }
        return quick;
    }

    @Test
    public void cashierSignsInAndEntersWholesaleMain() throws Exception {
        Activity quick = signIn("1001", "123456");

        Intent next = shadowOf(quick).getNextStartedActivity();
        assertTrue("toast: " + AccountLoginActivityTest.lastToast(), quick.isFinishing());
        assertEquals(NewWholesaleMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertEquals("张三", RamState.cashierData.getLoginCashier().getName());
        // Exactly one handover has no end time, meaning this sign-in opened a single shift.
        assertEquals(1, HandoverDao.getInstance().queryList("endDatetime IS NULL", null).size());
        // The resolved class is set on a copy of the intent so the launch starts that screen with
        // the same extras.
        Activity main = Launch.launch(new Intent(next).setClassName(RuntimeEnvironment.getApplication(),
                NewWholesaleMainActivity.class.getName()));
        assertEquals("鑫旺食品批发商行", ((TextView) main.findViewById(R.id.store_name_tv)).getText().toString());
        assertTrue(Launch.texts(main).contains("开单"));
        // the main screen's first focus saves the cashier's role and the default print settings, each synced back
        // when saved: they end here (no data sync at work for five rounds in a row), or their progress reaches the
        // next test's sign-in screen with no account
        SignedInShop.waitForSyncs();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity quick = signIn("1001", "654321");

        assertEquals("收银员账号或密码错误", AccountLoginActivityTest.lastToast());
        assertFalse(quick.isFinishing());
        assertNull(shadowOf(quick).getNextStartedActivity());
        assertNull(RamState.cashierData);
    }
}
