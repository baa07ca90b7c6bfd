package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hangorder.PosSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wholesale settings that the main screen's drawer opens: order setting, then the scan mode,
 * where "add directly" is stored as the setting the billing reads.
 */
@RunWith(RobolectricTestRunner.class)
public class WholesaleSettingActivityTest {

    @Test
    public void theScanModeChosenIsStored() throws Exception {
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesaleSettingActivity.class));
        settings.findViewById(R.id.order_setting_ll).performClick();
        Activity order = Launch.launch(shadowOf(settings).getNextStartedActivity());
        order.findViewById(R.id.scan_mode_ll).performClick();
        Activity scanMode = Launch.launch(shadowOf(order).getNextStartedActivity());
        scanMode.findViewById(R.id.addModeLl).performClick();
        assertEquals(1, PosSettings.getWholesaleScanMode());
    }
}
