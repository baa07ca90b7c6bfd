package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The table printer settings (nothing in the app opens them: started from the manifest): a printer
 * of its own at an address typed in, on 58 mm paper, is what the app loads at its next start.
 */
@RunWith(RobolectricTestRunner.class)
public class TableReceiptPrinterActivityTest {

    @Test
    public void aTablePrinterOfItsOwnIsLoadedAtTheNextStart() throws Exception {
        AppSettings.paperWidth = "80mm";
        Activity screen = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), TableReceiptPrinterActivity.class));
        screen.findViewById(R.id.table_use_receipt_printer_cb).performClick(); // not the receipt printer
        screen.findViewById(R.id.w58_cb).performClick();
        screen.findViewById(R.id.table_ip_ll).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Activity ip = Launch.launch(asked.intent);
        ((EditText) ip.findViewById(R.id.ip_et)).setText("192.168.1.40");
        ip.findViewById(R.id.ok_btn).performClick();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(ip).getResultCode(), shadowOf(ip).getResultIntent());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());

        AppSettings.initSettings();
        assertEquals("192.168.1.40", SettingsStore.getTableIp());
        assertEquals(1, AppSettings.printerTypeIndex);
        assertTrue(AppSettings.isW58Table);
    }
}
