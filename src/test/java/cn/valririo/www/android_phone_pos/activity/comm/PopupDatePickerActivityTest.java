/*
 * Drives the date picker the way a caller would, through the navigator, then changes its date and
 * hour, closes it and reads back the Calendar it returns. The host, the picker and the result are
 * reached only through Robolectric's shadows, so the picker is started by hand from the recorded
 * intent.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The date picker (nothing in the tree opens it; its navigator method does): the picked date and time come back. */
@RunWith(RobolectricTestRunner.class)
public class PopupDatePickerActivityTest {

    @Test
    public void closingReturnsThePickedDateAndTime() throws Exception {
        // A bare Activity, built through its whole lifecycle, is enough to serve as the caller
        // that starts the picker for a result.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.DECEMBER, 17, 9, 0);
        ActivityNavigator.openDatePicker(host, 1, "开始时间", start);
        // The shadow only records the start request; the picker runs once Launch.launch builds it
        // from that intent.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        Activity picker = Launch.launch(asked.intent);

        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2027, Calendar.MARCH, 5);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(18);
        picker.findViewById(R.id.close_ib).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Calendar picked = (Calendar) shadowOf(picker).getResultIntent().getSerializableExtra("calendar");
        assertEquals(2027, picked.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, picked.get(Calendar.MONTH));
        assertEquals(5, picked.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, picked.get(Calendar.HOUR_OF_DAY));
        // Only the hour was changed on the time picker, so the minute is expected to keep the 0
        // set on the start calendar.
        assertEquals(0, picked.get(Calendar.MINUTE));
    }
}
