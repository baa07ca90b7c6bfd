/*
 * Checks that a scale unit picked from the value list survives a settings reload. The test walks
 * from the settings through the hardware and scale screens, and hands the list's result back to
 * the scale screen. It leaves that screen with back, reloads the settings with
 * AppSettings.initSettings and opens a fresh scale screen to read the unit it shows.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh-produce shop picks the scale's unit (settings, hardware, scale, unit: ValueSelectActivity);
 * the scale settings keep it when the app starts again (AppSettings.initSettings).
 */
@RunWith(RobolectricTestRunner.class)
public class ValueSelectActivityTest {

    @Test
    public void pickedScaleUnitIsKept() throws Exception {
        SignedInShop.signIn();
        // The industry is set on the signed-in user before any settings screen opens, so the
        // screens see it from their first draw.
        RamState.user.setIndustry("生鲜称重");
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 1, 1);
        Activity devices = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        devices.findViewById(R.id.scale_ll).performClick();
        Activity scale = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The unit-exchange box is ticked before the unit row is opened.
        scale.findViewById(R.id.scale_unit_exchange_cb).performClick();
        scale.findViewById(R.id.scale_unit_ll).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(scale).getNextStartedActivityForResult();
        Activity units = Launch.launch(asked.intent);
        ((ListView) units.findViewById(R.id.list)).performItemClick(null, 2, 2);
        shadowOf(scale).receiveResult(asked.intent, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
        scale.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The fresh screen is opened only after the reload, so it must show the unit read back
        // from the settings and not one left in memory by the first scale screen.
        AppSettings.initSettings();
        Activity again = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), ScaleSettingActivity.class));
        assertEquals("斤", ((TextView) again.findViewById(R.id.scale_unit_tv)).getText().toString());
    }
}
