/*
 * Tests the card number pad. OK with nothing typed shows 请先输入卡号! and leaves the screen open. Six
 * digit keys followed by OK finish it with the typed digits in the card_no extra of the result.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card number pad the checkout opens for a card-reader pay method (ActivityNavigator.openSwipingCard). */
@RunWith(RobolectricTestRunner.class)
public class SwipingCardActivityTest {

    @Test
    public void typedCardNumberGoesBackAndAnEmptyOneIsRefused() throws Exception {
        SignedInShop.signIn();
        Activity swipe = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SwipingCardActivity.class));
        // Nothing has been typed yet, so this OK must be refused.
        swipe.findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        assertFalse(swipe.isFinishing());
        assertEquals("请先输入卡号!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());

        // The keys are clicked in order, building 6, 2, 2, 8, 4, 8, which gives "622848".
        for (int key : new int[]{R.id.num_6, R.id.num_2, R.id.num_2, R.id.num_8, R.id.num_4, R.id.num_8}) {
            swipe.findViewById(key).performClick();
        }
        swipe.findViewById(R.id.ok_btn).performClick();
        assertTrue(swipe.isFinishing());
        assertEquals("622848", shadowOf(swipe).getResultIntent().getStringExtra("card_no"));
    }
}
