/*
 * Tests the kitchen printer address screen, reached through settings, hardware and kitchen
 * printers, then the first printer, whose address input opens for a result. An address with a part
 * over 255 is refused on back with a toast, and the input stays open. A valid address is accepted,
 * and once its result is handed back, the printer row with uid 5001 holds it.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.data.dao.LocalUserPrinterDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Settings, hardware, kitchen printers: the address typed for the shop's printer is kept on it; a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class KitchenIpInputActivityTest {

    @Test
    public void theTypedAddressIsKeptOnTheKitchenPrinter() throws Exception {
        SignedInShop.signIn();
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 1, 1);
        Activity devices = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        devices.findViewById(R.id.kitchen_printer_ll).performClick();
        Activity kitchen = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((ListView) kitchen.findViewById(R.id.printer_ls)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult asked = shadowOf(kitchen).getNextStartedActivityForResult();
        Activity input = Launch.launch(asked.intent);

        ((EditText) input.findViewById(R.id.ip_et)).setText("192.168.1.300");
        // 300 is past 255, so back does not close the input and a toast explains the refusal.
        input.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(input.isFinishing());
        assertEquals("IP地址有误", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());

        ((EditText) input.findViewById(R.id.ip_et)).setText("192.168.1.30");
        input.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The accepted address goes back to the printer list by hand before the stored printer row
        // is read.
        shadowOf(kitchen).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("192.168.1.30", LocalUserPrinterDao.getInstance().query("uid=?", new String[]{"5001"}).get(0).getIp());
    }
}
