/*
 * Checks that ticking auto hang of added items on the self-order settings screen also ticks auto
 * hang, and that both flags are kept in SettingsStore after that screen is paused, stopped and
 * destroyed. The settings screen is reached the way a user would reach it: the self-order list is
 * opened from a bare host activity, and then its right-hand icon is tapped.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfOrderSettingActivityTest {

    /** Self-service orders, the settings button: auto hang of added items turns auto hang on, kept as the screen closes. */
    @Test
    public void autoHangOfAddedItemsTurnsAutoHangOnWhenClosed() throws Exception {
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openSelfOrderGet(host, false);
        // openSelfOrderGet starts the list for a result, so its intent is read from the host's
        // for-result queue and not from the plain one.
        Activity orders = Launch.launch(shadowOf(host).getNextStartedActivityForResult().intent);
        DeviceUtil.resetClickTime();
        orders.findViewById(R.id.right_iv).performClick();
        Intent open = shadowOf(orders).getNextStartedActivity();
        assertEquals(SelfOrderSettingActivity.class.getName(), open.getComponent().getClassName());

        // The settings activity is built from the captured intent, so it gets the extras the list
        // put on it.
        ActivityController<SelfOrderSettingActivity> setting = Robolectric.buildActivity(SelfOrderSettingActivity.class, open).setup();
        setting.get().findViewById(R.id.cb_auto_hang_add).performClick();
        assertTrue(((CheckBox) setting.get().findViewById(R.id.cb_auto_hang)).isChecked());
        // The check below reads SettingsStore and not the views, so the flags must outlast the
        // whole close of the screen.
        setting.pause().stop().destroy();

        assertTrue(SettingsStore.isAutoHangEnabled() && SettingsStore.isAutoHangAddEnabled());
    }
}
