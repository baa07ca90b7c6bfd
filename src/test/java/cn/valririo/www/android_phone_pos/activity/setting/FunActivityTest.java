package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.hangorder.PosSettings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The function settings of the retail settings menu: in host mode, "print on the host for the
 * clients" is stored on leaving the screen, where the hang orders' printing reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class FunActivityTest {

    @Test
    public void leavingStoresTheHostPrintSetting() throws Exception {
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 3, 3);
        Activity fun = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        fun.findViewById(R.id.host_print_client_cb).performClick();
        fun.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(fun.isFinishing());
        assertTrue(PosSettings.isSecondaryPrintEnabled() && AppSettings.savedHostPrintClient);
    }
}
