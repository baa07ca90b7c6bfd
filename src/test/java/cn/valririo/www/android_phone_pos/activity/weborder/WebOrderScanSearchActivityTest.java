/*
 * Drives the takeout list's scan screen from start to finish. It opens the scan screen from a
 * synced takeout list and hands an order number straight to the callback the barcode view
 * registered, as if the camera had read it. It then presses receive and checks that the server,
 * the local order cache and the screen's two buttons all agree on the order's new state.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import app.data.dao.OrderCache;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The takeout list's scan button: the web order whose number the camera reads is shown and received there. */
@RunWith(RobolectricTestRunner.class)
public class WebOrderScanSearchActivityTest {

    @Test
    public void aScannedNewOrderIsReceivedAndToBeCooked() throws Exception {
        Activity takeOut = TakeOutActivityTest.syncedTakeOut();
        takeOut.findViewById(R.id.right_iv_scan).performClick();
        Activity scan = Launch.launch(shadowOf(takeOut).getNextStartedActivity());
        // Before any code is read, the receive button is disabled.
        assertFalse(scan.findViewById(R.id.orderReceiveTv).isEnabled());

        // the camera's decoder hands the read code to the callback the screen registered; it beeps
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The barcode view keeps its callback in a private field named callback. Reading it by
        // reflection lets the test call it the way the decoder would, with no camera. If that
        // field is renamed, getDeclaredField throws NoSuchFieldException.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        BarcodeView camera = ((DecoratedBarcodeView) scan.findViewById(R.id.barcodeV)).getBarcodeView();
        ((BarcodeCallback) callback.get(camera)).barcodeResult(
                new BarcodeResult(new Result("202601200007001", null, null, BarcodeFormat.QR_CODE), null));
        // One idle step lets the lookup started by the callback deliver its result, so the list
        // holds exactly one order.
        Launch.idle(1);
        assertEquals(1, ((RecyclerView) scan.findViewById(R.id.orderRv)).getAdapter().getItemCount());

        scan.findViewById(R.id.orderReceiveTv).performClick();
        // Two idle steps let the receive request get its answer and let the screen refresh.
        Launch.idle(2);

        // State 8 is checked on the server through the stub and then in the local cache, so a
        // change stored in only one place fails the test.
        assertTrue(SignedInShop.stub("pos/v1/productOrder/queryOrderByNo",
                "{\"account\":\"demo\",\"orderNo\":\"202601200007001\"}").contains("\"state\":8"));
        assertEquals(8, (int) OrderCache.getInstance().findByOrderNo("202601200007001").getState());
        // After receiving, delivery is enabled and receive is disabled, which is the order's next
        // step.
        assertTrue(scan.findViewById(R.id.orderDeliveryTv).isEnabled());
        assertFalse(scan.findViewById(R.id.orderReceiveTv).isEnabled());
    }
}
