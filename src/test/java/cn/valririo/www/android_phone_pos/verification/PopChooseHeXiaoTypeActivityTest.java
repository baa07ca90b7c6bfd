/*
 * Checks the verification mode chooser's scan-buy button. The button closes the chooser and starts
 * PopScanBuyTypeActivity for a result.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verification mode chooser (nothing in the tree starts it; its manifest entry does): scan-buy goes on to how its code is read. */
@RunWith(RobolectricTestRunner.class)
public class PopChooseHeXiaoTypeActivityTest {

    @Test
    public void scanBuyAsksHowTheCodeIsRead() throws Exception {
        Activity chooser = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), PopChooseHeXiaoTypeActivity.class));
        // The click time is cleared so that the scan-buy click is not dropped.
        DeviceUtil.resetClickTime();
        chooser.findViewById(R.id.scan_buy_btn).performClick();

        // The chooser finishes itself in the same click that starts the next screen.
        assertTrue(chooser.isFinishing());
        // The next screen is started for a result, so getNextStartedActivityForResult is used to
        // find it.
        assertEquals(PopScanBuyTypeActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
