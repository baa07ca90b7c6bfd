package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.print.wholesale.PriceLabelPrinter;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.service.hang.BusService;
import hardware.my_printer.PrinterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, hardware, label printer: its address and print options reach the label printer. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterActivityTest {

    @Test
    public void typedAddressBecomesTheLabelPrinter() throws Exception {
        SignedInShop.signIn();
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 1, 1);
        Activity devices = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        devices.findViewById(R.id.label_printer_ll).performClick();
        Activity label = Launch.launch(shadowOf(devices).getNextStartedActivityForResult().intent);

        label.findViewById(R.id.printer_ip_ll).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(label).getNextStartedActivityForResult();
        Activity ip = Launch.launch(asked.intent);
        ((TextView) ip.findViewById(R.id.ip_et)).setText("192.168.1.88");
        ip.findViewById(R.id.ok_btn).performClick();
        shadowOf(label).receiveResult(asked.intent, shadowOf(ip).getResultCode(), shadowOf(ip).getResultIntent());
        label.findViewById(R.id.label_print_barcode_cb).performClick();
        label.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("192.168.1.88", ((TextView) label.findViewById(R.id.ip_tv)).getText().toString());
        assertEquals("192.168.1.88", PosSettings.getPrinterIp());
        assertTrue(AppSettings.labelPrintBarcode);
        assertTrue(PosSettings.isLabelPrintBarcode());
        PrinterHelper.loadLabelPrinter();
        assertTrue(BusService.getInstance().getPrinters().stream().anyMatch(p -> p instanceof PriceLabelPrinter));
    }
}
