/*
 * Drives the store-account sign-in along the path Android uses to start the app, against the stub
 * server that setUp starts. reachLogin goes from the launcher intent, through the privacy dialog,
 * to the sign-in screen. signIn fills the fields and idles until the screen finishes or its
 * progress bar hides. The assertions read the next started screen, RamState, the stored account,
 * the last toast and the tables filled by the first sync. tearDown clears the stored account and
 * RamState's copies. The quick-login test reuses reachLogin, signIn, lastToast and tearDown.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.data.dao.CashierDao;
import app.data.dao.DatabaseHelper;
import cn.garravan.valririo.sync.configuration.SyncConfigurationContainer;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.StubServerProcess;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.PosSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store-account sign-in, from the launcher as Android starts the app, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each sign-in request goes to this stub server, so it must be running before a test
        // reaches the sign-in screen.
        StubServerProcess.ensure();
    }

    /** Signs out as the app does (the stored account and RamState's copy), so no later test starts signed in. */
    @After
    public void tearDown() {
        // Both the stored account and the in-memory copies are cleared. Otherwise reachLogin in a
        // later test could skip the sign-in screen, and cashierData could leak into a test that
        // expects it to be null.
        app.cart.SettingsStore.clearAccount();
        RamState.account = null;
        RamState.user = null;
        RamState.cashierData = null;
    }

    /** Launcher intent, privacy agreed in its dialog, storage granted: the sign-in screen. */
    static Activity reachLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity welcome = Launch.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The dialog is fetched first but used only when privacy has not been agreed yet. After an
        // earlier agreement, no clicks are needed.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (!PosSettings.isPrivacyAgreed()) {
            privacy.findViewById(R.id.privacyTv).performClick();
            privacy.findViewById(R.id.confirmBtn).performClick();
            Launch.idle(2);
        }
        // Whatever screen the welcome screen leads to must be the sign-in screen, or the assertion
        // below fails.
        Activity login = Launch.follow(welcome, 5);
        assertEquals(AccountLoginActivity.class, login.getClass());
        return login;
    }

    /** Fills the fields, taps sign-in and waits until the sign-in (and its first sync) ends. */
    static void signIn(Activity login, String account, String password) {
        ((TextView) login.findViewById(R.id.account_name_et)).setText(account);
        ((TextView) login.findViewById(R.id.account_psw_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // The loop runs at most 60 idle rounds. The i == 0 case makes sure at least one round runs
        // even before the progress bar shows. After that, the loop stops once the screen finishes
        // or the bar is no longer visible, as happens when a wrong password is answered.
        for (int i = 0; i < 60 && !login.isFinishing()
                && (i == 0 || login.findViewById(R.id.login_sub_pb).getVisibility() == View.VISIBLE); i++) {
            Launch.idle(1);
        }
    }

    /** The text of the app's last toast (ManagerApp shows it in its own view). */
    static String lastToast() {
        // Returns null when no toast has been shown. Otherwise it returns the text of the msg view
        // inside the toast's own view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
    }

    /**
     * Maps a sync entity name to its table through the sync configuration, then returns the given
     * column of every row as strings. The names are concatenated into the SQL, so callers pass
     * fixed names.
     */
    private static List<String> column(String entity, String column) {
        String table = SyncConfigurationContainer.getInstance().getMappingCollection().getTableName(entity);
        List<String> out = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT " + column + " FROM " + table, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void signInWithDataFileAccountSyncsAndOpensCashierSignIn() throws Exception {
        Activity login = reachLogin();
        signIn(login, "demo", "123456");

        Intent next = shadowOf(login).getNextStartedActivity();
        // The last toast goes into the failure message, so a failed sign-in shows the app's
        // reason.
        assertNotNull("no screen after sign-in; toast: " + lastToast(), next);
        assertEquals(CashierLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("demo", RamState.account.getAccount());
        assertEquals(1001, RamState.account.getUserId());
        assertEquals("demo", app.cart.SettingsStore.loadAccount().getAccount());
        // the first sync filled the app's tables from the data file, and the DAOs read them back
        assertTrue(column("SyncProduct", "name").contains("可口可乐330ml"));
        // Exactly six product rows, so the sync neither skipped rows nor wrote duplicates.
        assertEquals(6, column("SyncProduct", "name").size());
        assertEquals("张三", CashierDao.getInstance().query("jobNumber=?", new String[]{"1001"}).get(0).getName());
    }

    @Test
    public void doneOnTheSoftKeyboardSignsIn() throws Exception {
        Activity login = reachLogin();
        ((TextView) login.findViewById(R.id.account_name_et)).setText("demo");
        TextView password = login.findViewById(R.id.account_psw_et);
        password.setText("123456");
        // the on-screen keyboard's Done passes no key event
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        for (int i = 0; i < 60 && !login.isFinishing(); i++) {
            Launch.idle(1);
        }

        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("no screen after sign-in; toast: " + lastToast(), next);
        assertEquals(CashierLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() throws Exception {
        Activity login = reachLogin();
        signIn(login, "demo", "654321");
        // A refused password leaves the screen open, starts no next screen, and reports its reason
        // only through the toast.
        assertEquals("账号或密码错误", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }
}
