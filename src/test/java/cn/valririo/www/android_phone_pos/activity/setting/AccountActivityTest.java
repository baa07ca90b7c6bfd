/*
 * Tests the data sync screen opened from the wholesale main screen's drawer. A manual product sync
 * brings down a product that the stub server holds. Logout clears the saved account and leads
 * through the welcome screen to account sign-in. openFromMainScreen launches the main screen and
 * follows its drawer entry, and text reads a TextView's current text. The sync finishes
 * asynchronously, so the first test polls until both the status and the local table show it.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivity;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hangorder.PosSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Data sync from the wholesale main screen's drawer: the products changed on the server come down. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Test
    public void manualSyncOfProductsDownloadsAProductAddedOnTheServer() throws Exception {
        SignedInShop.signIn();
        // The stub server holds product 200099 while the local table does not, so finding it
        // afterwards can only come from the sync.
        SignedInShop.stub("zdwlapi/ProductZdwlApi/saveProducts",
                "{\"account\":\"demo\",\"sdkProducts\":[{\"uid\":200099,\"name\":\"雪碧500ml\",\"barcode\":\"6901234500099\"}]}");
        assertNull(ProductDao.getInstance().findByUid(200099));
        Thread.sleep(1100); // the syncs the main screen starts (print templates, roles) begin a second later
        Activity account = openFromMainScreen();

        account.findViewById(R.id.sync_ll).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(account).getNextStartedActivityForResult();
        Activity pick = Launch.launch(asked.intent);
        // In the sync-type picker, only products are chosen before OK.
        pick.findViewById(R.id.product_ll).performClick();
        pick.findViewById(R.id.ok_btn).performClick();
        shadowOf(account).receiveResult(asked.intent, shadowOf(pick).getResultCode(), null);
        // The loop polls for up to 20 idle rounds, stopping once the status label shows success
        // and the product is in the local table. Either one may come first, so both are checked.
        for (int i = 0; i < 20 && (!"数据库更新成功".equals(text(account, R.id.sync_tv))
                || ProductDao.getInstance().findByUid(200099) == null); i++) {
            Launch.idle(1);
        }

        assertEquals("数据库更新成功", text(account, R.id.sync_tv));
        assertEquals("雪碧500ml", ProductDao.getInstance().findByUid(200099).getName());
    }

    @Test
    public void logoutForgetsTheStoreAccountAndReturnsToSignIn() throws Exception {
        SignedInShop.signIn();
        // The permission and the privacy agreement are set up front, because the welcome screen
        // reached after logout is expected to move straight on to sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PosSettings.setPrivacyAgreed(true);
        Activity account = openFromMainScreen();
        account.findViewById(R.id.logout_btn).performClick();
        Launch.idle(1);
        Launch.dialogInFront(account).findViewById(R.id.ok_btn).performClick();

        assertNull(SettingsStore.loadAccount());
        // After the confirmed logout, the account screen hands result code 1 to its caller, and
        // its saved account is gone.
        assertEquals(1, shadowOf(account).getResultCode());
        Activity welcome = Launch.follow(account, 1);
        Launch.idle(3);
        Activity next = Launch.follow(welcome, 1);
        assertEquals(AccountLoginActivity.class, next.getClass());
    }

    /** The wholesale main screen's drawer entry "data sync". */
    private static Activity openFromMainScreen() throws Exception {
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), NewWholesaleMainActivity.class));
        main.findViewById(R.id.data_sync_ll).performClick();
        Activity account = Launch.follow(main, 1);
        assertEquals(AccountActivity.class, account.getClass());
        return account;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
