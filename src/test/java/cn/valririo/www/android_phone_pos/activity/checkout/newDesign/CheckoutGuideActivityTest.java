/*
 * Tests that the first checkout from the sale screen starts the pay guide. The guide has more than
 * three pages, is closed with back, and once its result reaches the checkout the blur count stands
 * at 1.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.PosSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay guide over the new checkout: shown on the first checkout, closed with back, which the checkout counts. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutGuideActivityTest {

    /**
     * Gives an empty Intent when the activity started nothing, rather than null.
     */
    private static Intent startedBy(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? new Intent() : next;
    }

    @Test
    public void guideShownOnTheFirstCheckoutIsClosedAndCounted() throws Exception {
        SignedInShop.signIn();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        DeviceUtil.resetClickTime();
        // rl_bottom is the sale screen's checkout button; the click guard is reset just before it
        // so the click counts.
        main.findViewById(R.id.rl_bottom).performClick();
        Intent openCheckout = shadowOf(main).getNextStartedActivity();
        Activity checkout = Launch.launch(openCheckout);
        Launch.idle(1);
        // On a first checkout, the next activity the checkout starts is the guide.
        Intent openGuide = startedBy(checkout);
        assertEquals(CheckoutGuideActivity.class.getName(), openGuide.getComponent().getClassName());

        Activity guide = Launch.launch(openGuide);
        assertTrue(((ViewPager) guide.findViewById(R.id.svp)).getAdapter().getCount() > 3);
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());
        // The guide's result code is handed to the checkout by hand, with no data.
        shadowOf(checkout).receiveResult(openGuide, shadowOf(guide).getResultCode(), null);
        Launch.idle(1);
        // The checkout counts the guide as closed once.
        assertEquals(1, PosSettings.getBlurCount());
    }
}
