/*
 * Follows a scan-buy order through verification. The path runs from the scan-buy tab on the
 * verification screen to the chooser for how the code is read, then to the scanner screen and the
 * order screen. On each step the test launches the intent the previous screen started, because
 * activities are not started by themselves under Robolectric. After confirming, the test checks
 * the toast and asks the fake server for the order's state. It then hands the order screen's
 * result back to the scan-buy screen, which must open the success page.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.util.ActivityNavigator;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verification screen's scan-buy tab: how the order code is read is asked, then the scan-buy order is verified and its success page opens. */
@RunWith(RobolectricTestRunner.class)
public class PopScanBuyTypeActivityTest {

    @Test
    public void aScanBuyOrderTypedAtTheScannerIsVerified() throws Exception {
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openVerification(host);
        Activity verification = Launch.launch(shadowOf(host).getNextStartedActivity());
        // The tab list is measured and laid out so that findViewHolderForAdapterPosition can find
        // a holder for the tab.
        RecyclerView tabs = verification.findViewById(R.id.recycler_view);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 720, 200);
        // Adapter position 3 is the scan-buy tab, which starts the reading-type chooser for a
        // result.
        tabs.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity type = Launch.launch(shadowOf(verification).getNextStartedActivityForResult().intent);
        DeviceUtil.resetClickTime();
        // The click time is cleared just before this click so that it is not dropped.
        type.findViewById(R.id.sacn_btn).performClick();
        assertTrue(type.isFinishing());

        Intent scanning = shadowOf(type).getNextStartedActivityForResult().intent;
        // The default passed to getBooleanExtra is true, so a false result proves that the intent
        // carried useCamera set to false, meaning the code is typed at the scanner.
        assertFalse(scanning.getBooleanExtra("useCamera", true));
        Activity scanBuy = Launch.launch(scanning);
        ((EditText) scanBuy.findViewById(R.id.code_et)).setText("202601200007001");
        scanBuy.findViewById(R.id.ok_btn).performClick();
        // The intent is kept so that it can be given back later to receiveResult as the request
        // that was answered.
        Intent verifying = shadowOf(scanBuy).getNextStartedActivityForResult().intent;
        Activity order = Launch.launch(verifying);
        // The idle lets the order load from the server before confirming.
        Launch.idle(2);
        order.findViewById(R.id.confirm_tv).performClick();
        Launch.idle(2);

        assertTrue(order.isFinishing());
        assertEquals(order.getString(R.string.verification_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
        // A query to the server after confirming shows the order's state as changed there, not
        // only on the screen.
        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200007001\"}").contains("\"kdsState\":15"));
        // back on the scan-buy screen the verified order opens the success page
        shadowOf(scanBuy).receiveResult(verifying, shadowOf(order).getResultCode(), null);
        assertEquals(ScanBuySuccessActivity.class.getName(), shadowOf(scanBuy).getNextStartedActivity().getComponent().getClassName());
    }
}
