/*
 * Adds a customer level from the drawer's settings. It enters the level screen, taps add, types a
 * name into the newest dialog and saves. It then checks that the level is both in the server's
 * list for account "demo" and among the screen's visible texts.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleCustomerCategorySettingActivityTest {

    /** The drawer's settings, customer levels, add: the new level is saved on the server and listed. */
    @Test
    public void addsACustomerLevel() throws Exception {
        Activity settings = WholesaleUserAddActivityTest.openSettings();
        settings.findViewById(R.id.customer_category_setting_ll).performClick();
        Activity levels = Launch.launch(shadowOf(settings).getNextStartedActivity());
        // Robolectric never gives a window focus, so the focus change is sent by hand before the
        // looper runs.
        levels.onWindowFocusChanged(true);
        Launch.idle(2);
        levels.findViewById(R.id.rightIv).performClick();
        Launch.idle(1);
        // The click does not return the input dialog, so the test takes the most recent dialog
        // shown.
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.contentEt)).setText("金卡会员");
        input.findViewById(R.id.saveBtn).performClick();
        Launch.idle(3);

        String stored = SignedInShop.stub("valririo-api/api/auth/customercategories/get/", "{\"account\":\"demo\"}");
        assertTrue(stored, stored.contains("\"name\":\"金卡会员\""));
        assertTrue(Launch.texts(levels).toString(), Launch.texts(levels).contains("金卡会员"));
    }
}
