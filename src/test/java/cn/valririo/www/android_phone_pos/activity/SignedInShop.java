package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.checkout.sale.SellingManager;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.StubServerProcess;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.service.SyncService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs in to the stub server's shop as the app does: AccountLoginActivity with account demo /
 * 123456 (area domains, sign-in, first sync into the app's database, account saved, logged-in
 * flag), then the cashier sign-in that the main screens open, CashierLoginActivity, as cashier 1001
 * (shop info as RamState.user, the cashier and the shift, the in-memory data). It then sets what
 * NewWholesaleMainActivity.onCreate sets, without opening that screen, and lets the app fetch the
 * permissions of the roles (the cashier's is 0) as the main screen's role check ends:
 * SyncService.syncCashierExt on a worker thread. The check's earlier steps (zdwlapi/retail/auth/query,
 * then cashier/save, which would make the cashier a boss) are left to NewWholesaleMainActivity.
 */
public final class SignedInShop {

    private SignedInShop() {
    }

    public static void signIn() throws Exception {
        StubServerProcess.ensure();
        Activity login = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), AccountLoginActivity.class));
        ((TextView) login.findViewById(R.id.account_name_et)).setText("demo");
        ((TextView) login.findViewById(R.id.account_psw_et)).setText("123456");
        login.findViewById(R.id.privacy_tv).setActivated(true);
        login.findViewById(R.id.login_btn).performClick();
        waitUntilFinished(login);
        Activity cashier = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CashierLoginActivity.class));
        ((TextView) cashier.findViewById(R.id.account_name_et)).setText("demo");
        ((TextView) cashier.findViewById(R.id.account_tv)).setText("1001");
        ((TextView) cashier.findViewById(R.id.password_tv)).setText("123456");
        cashier.findViewById(R.id.login_btn).performClick();
        waitUntilFinished(cashier);
        // NewWholesaleMainActivity.onCreate
        RamState.sessionData = new SellingManager();
        RamState.sessionData.saleMode = 1;
        RamState.wholesaleMode = true;
        Thread roles = new Thread(SyncService::syncCashierExt);
        roles.start();
        waitFor(roles);
        // the main screen the cashier sign-in starts is not opened here: a test's own screens come next
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Runs the looper (and the services the app starts) until the sign-in screen finishes. */
    static void waitUntilFinished(Activity screen) throws Exception {
        for (int i = 0; i < 120 && !screen.isFinishing(); i++) {
            Launch.idle(1);
            Launch.startServices();
        }
        if (!screen.isFinishing()) {
            throw new IllegalStateException("sign-in did not finish: " + Launch.texts(screen));
        }
    }

    /** Fetches these entities whole through the app's data sync (FirstApiSync), as a screen that syncs its own rules does. */
    @SafeVarargs
    public static void sync(Class<? extends cn.garravan.valririo.sync.entity.Entity>... entities) throws Exception {
        for (Class<? extends cn.garravan.valririo.sync.entity.Entity> entity : entities) {
            app.data.dao.DatabaseHelper.registerEntity(entity);
        }
        Thread sync = new Thread(() -> cn.valririo.www.http.FirstApiSync.sync(RamState.account, java.util.Arrays.asList(entities), false, null));
        sync.start();
        waitFor(sync);
    }

    /**
     * Runs the looper until no data sync (FirstApiSync) has been at work for five rounds in a row: a sync the
     * test leaves waiting for an answer keeps the sync's lock for its timeout, and its progress reaches the next
     * test's sign-in screen.
     */
    public static void waitForSyncs() {
        for (int i = 0, quiet = 0; i < 60 && quiet < 5; i++) {
            Launch.idle(1);
            quiet = Launch.syncThreads().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** Runs the looper until the worker ends: a worker that hangs fails its test instead of stalling the run. */
    static void waitFor(Thread worker) {
        for (int i = 0; i < 120 && worker.isAlive(); i++) {
            Launch.idle(1);
        }
        if (worker.isAlive()) {
            throw new IllegalStateException("worker did not end: " + Arrays.toString(worker.getStackTrace()));
        }
    }

    /** Posts a JSON body to the stub server (as the account demo) and returns its answer. */
    public static String stub(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServerProcess.ensure() + "/" + path)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
