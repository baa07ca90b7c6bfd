package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cart.SettingsStore;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout's settings (its title's right button opens them). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSettingActivityTest {

    /** The checkout's settings screen, opened from the checkout's title bar. */
    static Activity settingsOf(Activity checkout) throws Exception {
        DeviceUtil.resetClickTime();
        checkout.findViewById(R.id.right_iv).performClick();
        Launch.idle(1);
        Activity settings = Launch.follow(checkout, 1);
        assertEquals(CheckoutSettingActivity.class, settings.getClass());
        return settings;
    }

    /** The receipt preview box ticked is stored when the screen is left with back. */
    @Test
    public void tickedBoxIsStoredOnBack() throws Exception {
        SignedInShop.signIn();
        Activity settings = settingsOf(CheckoutNewActivityTest.openCheckoutWithWater());
        CheckBox preview = settings.findViewById(R.id.print_receipt_cb);
        assertFalse(preview.isChecked());
        preview.setChecked(true);
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(SettingsStore.isTicketPreviewEnabled());
    }
}
