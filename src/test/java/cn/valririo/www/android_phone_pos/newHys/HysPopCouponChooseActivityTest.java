package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The kiosk's coupon button: the customer scans a coupon code, which the server checks first. */
@RunWith(RobolectricTestRunner.class)
public class HysPopCouponChooseActivityTest {

    private static Activity couponPopup() throws Exception {
        Activity kiosk = HysMainActivityTest.kioskCheckingOutWater();
        shadowOf(kiosk).getNextStartedActivity(); // the mark number input the checkout asked for
        DeviceUtil.resetClickTime();
        kiosk.findViewById(R.id.ll_discount_btn).performClick();
        Launch.idle(1);
        return Launch.follow(kiosk, 1);
    }

    /** An expired code is refused with the server's message; the popup stays open for another. */
    @Test
    public void expiredCouponIsRefused() throws Exception {
        SignedInShop.signIn();
        Activity popup = couponPopup();
        assertEquals(HysPopCouponChooseActivity.class, popup.getClass());
        TextView field = popup.findViewById(R.id.ed_coupon); // what the kiosk's scanner types, ENTER last
        field.setText("C10002");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Launch.idle(3);
        assertFalse(popup.isFinishing());
        assertEquals("该券已过期", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }
}
