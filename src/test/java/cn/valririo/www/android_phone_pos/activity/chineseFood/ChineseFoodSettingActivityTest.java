/*
 * Sets the restaurant serving timeout through its number pad. typeServingTime launches the
 * settings screen, taps the serving-time field, presses the given digit keys on the pad it starts,
 * confirms, and hands the pad's result back to the settings. Typing 3 then 0 must show 30 and
 * store it once back is pressed. Typing 9 then 0 must show the 1 to 60 minute message and leave
 * the stored value displayed.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hangorder.PosSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The restaurant settings (started from their manifest entry): the serving timeout, typed on the number pad. */
@RunWith(RobolectricTestRunner.class)
public class ChineseFoodSettingActivityTest {

    /** Types the minutes on the number pad the serving-time field opens; the settings screen. */
    private static Activity typeServingTime(int... digits) throws Exception {
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), ChineseFoodSettingActivity.class));
        settings.findViewById(R.id.serving_time_tv).performClick();
        Intent asking = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity pad = Launch.launch(asking);
        // Digit d maps to keys[d], so typeServingTime(3, 0) presses num_3 and then num_0 and the
        // pad holds 30.
        int[] keys = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};
        for (int d : digits) {
            DeviceUtil.resetClickTime();
            pad.findViewById(keys[d]).performClick();
        }
        DeviceUtil.resetClickTime();
        pad.findViewById(R.id.ok_btn).performClick();
        // Robolectric does not deliver the pad's result itself, so it is passed to the settings
        // screen here.
        shadowOf(settings).receiveResult(asking, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        return settings;
    }

    @Test
    public void theServingTimeoutIsStoredOnLeaving() throws Exception {
        Activity settings = typeServingTime(3, 0);
        assertEquals("30", ((TextView) settings.findViewById(R.id.serving_time_tv)).getText().toString());
        // PosSettings is read only after back is pressed, the point where this test expects the
        // value to be written.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(30, PosSettings.getServingTimeout());
    }

    @Test
    public void aServingTimeoutOverAnHourIsRefused() throws Exception {
        Activity settings = typeServingTime(9, 0);
        assertEquals("您输入的时间需要在 1 至 60 分钟内!",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        // 90 is outside 1 to 60, so the field must still show what PosSettings already holds.
        assertEquals(PosSettings.getServingTimeout() + "", ((TextView) settings.findViewById(R.id.serving_time_tv)).getText().toString());
    }
}
