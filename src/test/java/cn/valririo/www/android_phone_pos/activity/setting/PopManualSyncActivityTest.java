/*
 * Checks that a manual sync brings down a product missing locally. The server's answer is stubbed
 * through SignedInShop.stub. The sync choice screen is reached from the settings menu and the data
 * settings screen, and its result goes back to the screen that asked. The product arrives later
 * than the result, so the test idles in short steps until it appears.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manual sync from the retail settings' data settings (GeneralActivity): the chosen data comes down again. */
@RunWith(RobolectricTestRunner.class)
public class PopManualSyncActivityTest {

    @Test
    public void productsChosenForSyncComeDownFromTheServer() throws Exception {
        SignedInShop.signIn();
        // The stubbed answer holds one product, uid 200098, which the assertNull below shows is
        // not stored before the sync.
        SignedInShop.stub("zdwlapi/ProductZdwlApi/saveProducts",
                "{\"account\":\"demo\",\"sdkProducts\":[{\"uid\":200098,\"name\":\"芬达500ml\",\"barcode\":\"6901234500098\"}]}");
        assertNull(ProductDao.getInstance().findByUid(200098));
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 7, 7);
        Activity general = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        general.findViewById(R.id.manual_sync_ll).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(general).getNextStartedActivityForResult();
        Activity pick = Launch.launch(asked.intent);

        pick.findViewById(R.id.ok_btn).performClick(); // nothing chosen yet
        // The toast's text is read from the msg view of its custom layout, so the toast must use
        // that layout.
        assertEquals(pick.getString(R.string.select_sync_data_warning),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        pick.findViewById(R.id.product_ll).performClick();
        pick.findViewById(R.id.ok_btn).performClick();
        assertTrue(pick.isFinishing());
        // Null is passed as the result intent, so the data settings screen must act on the result
        // code alone.
        shadowOf(general).receiveResult(asked.intent, shadowOf(pick).getResultCode(), null);
        // Idles up to 20 steps and stops as soon as the product is found; if it never comes, the
        // getName below throws a NullPointerException instead of failing an assert.
        for (int i = 0; i < 20 && ProductDao.getInstance().findByUid(200098) == null; i++) {
            Launch.idle(1);
        }

        assertEquals("芬达500ml", ProductDao.getInstance().findByUid(200098).getName());
    }
}
