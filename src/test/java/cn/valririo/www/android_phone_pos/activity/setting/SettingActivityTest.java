/*
 * Checks that leaving the settings opens the customer display on the port path kept in
 * SettingsStore, and that the sale screen writes to that port once a sale is paid. The bytes the
 * display is sent are read back from the temp file at that path. The sale runs through the real
 * sale screen: a product row is clicked, checkout is pressed, and the checkout request is answered
 * with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leaving the settings opens the customer display on its serial port (here a file standing in for
 * the port); the sale screen then clears it when a sale is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void leavingOpensTheCustomerDisplayThatAPaidSaleClears() throws Exception {
        SignedInShop.signIn();
        File port = File.createTempFile("led", ".port");
        SettingsStore.setLedDisplayPort(port.getPath());

        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Finishing may wait on queued work, so the loop idles up to 30 steps and the assert then
        // fails if the screen never finished.
        for (int i = 0; i < 30 && !settings.isFinishing(); i++) {
            Launch.idle(1);
        }
        assertTrue(settings.isFinishing());

        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Empties the queue of requests started for a result, so the one taken after the checkout
        // click is the checkout's own.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops what the sign-in started
        }
        RamState.account.setIsMaster(false);
        ListView products = main.findViewById(R.id.product_ls);
        // Passes the adapter's item id for position 0, as a real tap on that row would.
        products.performItemClick(null, 0, products.getAdapter().getItemId(0));
        Launch.idle(1);
        // Truncates the file once the display is open, so only what is written from checkout
        // onward is compared below.
        Files.write(port.toPath(), new byte[0]);
        main.findViewById(R.id.checkout_tv).performClick();
        Launch.idle(1);
        // the checkout answers that the sale is paid
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Launch.idle(1);

        // The whole file must be the single byte 0x0c, so any other write to the port after the
        // truncation fails the test.
        assertArrayEquals(new byte[]{0x0c}, Files.readAllBytes(port.toPath()));
    }
}
