/*
 * Drives a senRaise checkout from a sale with 微信支付 through the QR scan screen to a stored ticket.
 * The scan screen must show the amount 2, its manual input screen takes a typed pay code, and each
 * screen's result is handed back to the screen that started it until the checkout finishes. The
 * newest ticket is then checked.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the senRaise edition the checkout's online pay scans with CheckoutQrCodeActivity (openCheckoutPayment). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutQrCodeActivityTest {

    @Test
    public void payCodeTypedOnTheQrScreenPaysTheSale() throws Exception {
        Activity checkout = CheckoutNewActivityTest.openCheckoutWithWeChatPay();
        // Set after the checkout is open and before its pay row is tapped.
        AppSettings.appName = "senRaise";
        ((View) Launch.withText(checkout.getWindow().getDecorView(), "微信支付").getParent()).performClick();
        Launch.idle(1);
        Activity camera = Launch.follow(checkout, 1);
        assertEquals(CheckoutQrCodeActivity.class, camera.getClass());
        assertEquals("2", ((TextView) camera.findViewById(R.id.amount_tv)).getText().toString());

        camera.findViewById(R.id.manual_input_tv).performClick();
        Activity input = Launch.follow(camera, 1);
        TextView code = input.findViewById(R.id.code_et);
        code.setText("134567890123456789");
        DeviceUtil.resetClickTime();
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Robolectric does not pass a finished activity's result back by itself, so the input
        // screen's result is handed to the scan screen, which then finishes with its own result.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertTrue(camera.isFinishing());
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Launch.idle(3);
        assertTrue(checkout.isFinishing());
        // The newest ticket's payment is expected to read "13|2": pay method code 13 and the
        // amount 2 that the scan screen showed.
        assertEquals("13|2", CheckoutNewActivityTest.lastTicket("p.payMethodCode, p.amount"));
    }
}
