/*
 * Checks that a web order opened by its typed number on the verification screen is verified once.
 * The test confirms the order, checks the success toast and asks the fake server for the order's
 * state. It then opens the same order again and expects the already-verified dialog. An unknown
 * number closes the screen with the server's reason. The open helper does the shared walk: it
 * launches the verification screen from a bare host, types the number in manual entry, confirms,
 * and waits for the order screen to load.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.util.ActivityNavigator;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verification screen's web-order tab (the first): the web order of the typed number is verified once. */
@RunWith(RobolectricTestRunner.class)
public class WebOrderVerificationActivityTest {

    /** Types the order number on the verification screen and confirms: the web-order screen it opens. */
    private static Activity open(String orderNo) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openVerification(host);
        Activity scan = Launch.launch(shadowOf(host).getNextStartedActivity());
        // No tab is clicked, because the screen starts on the web-order tab.
        scan.findViewById(R.id.hand_input).performClick();
        ((EditText) scan.findViewById(R.id.keyword_et)).setText(orderNo);
        // The click time is cleared right before the confirm click so that it is not dropped.
        DeviceUtil.resetClickTime();
        scan.findViewById(R.id.ok_btn).performClick();
        Activity screen = Launch.launch(shadowOf(scan).getNextStartedActivity());
        // The idle lets the order screen load the order from the server before the test reads it.
        Launch.idle(2);
        return screen;
    }

    /**
     * The toast uses a custom view, so its text is read from that view's msg field.
     */
    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
    }

    @Test
    public void aWebOrderIsVerifiedOnceAndThenRefused() throws Exception {
        SignedInShop.signIn();
        Activity order = open("202601200001001");
        // Finding the order's time among the screen texts shows that the server's order data was
        // shown.
        assertTrue(Launch.texts(order).toString(), Launch.texts(order).contains("2026-01-20 11:30:00"));
        order.findViewById(R.id.confirm_tv).performClick();
        Launch.idle(2);
        assertTrue(order.isFinishing());
        assertEquals(order.getString(R.string.verification_success), lastToast());
        // A query to the server shows the verification changed the order's state there.
        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200001001\"}").contains("\"kdsState\":15"));

        Activity again = open("202601200001001");
        again.findViewById(R.id.confirm_tv).performClick();
        Launch.idle(1);
        // A repeated verification is answered with a dialog instead of a toast, so the message is
        // read from the latest dialog's msg_tv.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv);
        assertEquals(again.getString(R.string.the_order_has_been_verification), message.getText().toString());
    }

    @Test
    public void anUnknownOrderNumberShowsTheServersReason() throws Exception {
        SignedInShop.signIn();
        Activity order = open("WO000");
        // With an unknown number, the order screen closes itself at once and shows the server's
        // message as a toast.
        assertTrue(order.isFinishing());
        assertEquals("订单不存在", lastToast());
    }
}
