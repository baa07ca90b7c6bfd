/*
 * Opens row 7 of the settings list, which must be GeneralActivity, ticks the member price box and
 * presses back. The screen must finish, and SettingsStore must then report member price as on.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data settings of the retail settings menu: a switch turned on is stored on leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class GeneralActivityTest {

    @Test
    public void leavingStoresTheMemberPriceSwitch() throws Exception {
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 7, 7);
        Activity general = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(GeneralActivity.class, general.getClass());
        general.findViewById(R.id.member_price_cb).performClick();
        // onKeyDown is called directly with a back key event, the path on which the screen stores
        // its switches and finishes.
        general.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(general.isFinishing());
        assertTrue(SettingsStore.isMemberPriceEnabled());
    }
}
