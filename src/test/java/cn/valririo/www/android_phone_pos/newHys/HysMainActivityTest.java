package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.hang.PopMarkNoCommitActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The self-service kiosk on the synced shop: the customer taps a product card and checks out. */
@RunWith(RobolectricTestRunner.class)
public class HysMainActivityTest {

    @Test
    public void tappedProductIsOrderedAndCheckoutAsksForTheMarkNumber() throws Exception {
        SignedInShop.signIn();
        Activity kiosk = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), HysMainActivity.class));
        kiosk.onWindowFocusChanged(true);
        View root = kiosk.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        // a tap on the first product card of the first category (农夫山泉, 2.00)
        View card = ((GridView) kiosk.findViewById(R.id.product_gv)).getChildAt(0).findViewById(R.id.root_rl);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Launch.idle(2);
        assertEquals(AppConstants.currencySymbol + "2", ((TextView) kiosk.findViewById(R.id.qty_amount_tv)).getText().toString());

        Thread.sleep(1100); // checkout is ignored within a second of the last add
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        kiosk.findViewById(R.id.ll_checkout_btn).performClick();
        Launch.idle(1);
        assertEquals(PopMarkNoCommitActivity.class.getName(),
                shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
    }
}
