/*
 * Opens the product search from a bare host, taps its scan button and runs the scanner screen that
 * the search starts. A read code is pushed into the scanner's own callback. Its result is then
 * carried back to the search by hand, and the test checks the sale's first product.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The product search's scan button: the code the camera reads comes back and finds the product. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {

    @Test
    public void scannedBarcodeFindsTheProduct() throws Exception {
        SignedInShop.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openProductSearch(host, -999L, 1000);
        // The host starts the search through the navigator; Launch.follow yields that search as a
        // running screen.
        Activity search = Launch.follow(host, 1);
        search.findViewById(R.id.right_iv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        Activity scan = Launch.launch(asked.intent);

        // the camera's decoder hands the read code to the callback the screen registered; it beeps
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // With no camera the decoder never runs. The private callback field holds what the scan
        // screen registered, so calling it delivers the code as a decode would. The media info set
        // just before lets the beep's player accept its source.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        BarcodeView view = ((CompoundBarcodeView) scan.findViewById(R.id.barcode_v)).getBarcodeView();
        ((BarcodeCallback) callback.get(view)).barcodeResult(
                new BarcodeResult(new Result("6921168509256", null, null, BarcodeFormat.EAN_13), null));

        // Robolectric does not pass results between screens, so the scanner's result code and data
        // are handed to the search's result handler here.
        shadowOf(search).receiveResult(asked.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Launch.idle(2);
        // The scanned code must add the product with this uid as the sale's first line.
        assertEquals(200001L, RamState.sessionData.saleData.products.get(0).getSdkProduct().getUid());
    }
}
