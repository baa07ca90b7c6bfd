/*
 * Drives the label printer settings through the real screens under Robolectric and checks where
 * the chosen values end up. Each test signs in a shop first. It reaches each screen by taking the
 * intent the previous screen started and launching it with Launch.launch. A child screen's result
 * code and intent go back to the screen that asked through receiveResult. The values are checked
 * only after leaving with the back key, in the stored settings, in the database record or in the
 * printers the bus service holds.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.data.dao.UserLabelPrinterDao;
import app.print.wholesale.PriceLabelPrinter;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import hardware.my_printer.PrinterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        // The settings menu uses a plain start, so its intent is read from the application's
        // shadow, while the hardware screen below starts for a result and is read from its own
        // shadow.
        Activity devices = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        devices.findViewById(R.id.label_printer_ll).performClick();
        Activity label = Launch.launch(shadowOf(devices).getNextStartedActivityForResult().intent);

        label.findViewById(R.id.printer_ip_ll).performClick();
        // The request is kept so the same intent can be passed to receiveResult, which uses it to
        // find the request code the label screen routes the result by.
        ShadowActivity.IntentForResult asked = shadowOf(label).getNextStartedActivityForResult();
        Activity ip = Launch.launch(asked.intent);
        ((TextView) ip.findViewById(R.id.ip_et)).setText("192.168.1.88");
        // Pressing OK sets the address screen's result code and intent; without the hand-back on
        // the next line the label screen never sees the typed address.
        ip.findViewById(R.id.ok_btn).performClick();
        shadowOf(label).receiveResult(asked.intent, shadowOf(ip).getResultCode(), shadowOf(ip).getResultIntent());
        // Ticks print-barcode, which is checked below both in the in-memory AppSettings flag and
        // in the PosSettings value.
        label.findViewById(R.id.label_print_barcode_cb).performClick();
        label.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("192.168.1.88", ((TextView) label.findViewById(R.id.ip_tv)).getText().toString());
        assertEquals("192.168.1.88", PosSettings.getPrinterIp());
        assertTrue(AppSettings.labelPrintBarcode);
        assertTrue(PosSettings.isLabelPrintBarcode());
        // Reloads the label printer from the settings, after which the bus service is expected to
        // hold a PriceLabelPrinter.
        PrinterHelper.loadLabelPrinter();
        assertTrue(BusService.getInstance().getPrinters().stream().anyMatch(p -> p instanceof PriceLabelPrinter));
    }

    /** A network label printer's address, edited on its row: leaving the screen keeps the printer with the new address. */
    @Test
    public void editedNetworkPrinterAddressIsKeptOnLeaving() throws Exception {
        SignedInShop.signIn();
        // The uid 8801 set here is also the tag the screen's row is found by below.
        SdkUserLabelPrinter printer = new SdkUserLabelPrinter();
        printer.setUid(8801L);
        printer.setName("后厨标签机");
        printer.setAddress("192.168.1.60");
        UserLabelPrinterDao.getInstance().insert(printer);
        RamState.labelPrinters = UserLabelPrinterDao.getInstance().query(null, null); // as the cashier sign-in loads them
        // the screen the hardware settings open for their label printer row (the settings menu drops a tap this soon after the other case's)
        Activity label = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), LabelPrinterActivity.class));

        // The network printers' rows carry their printer's uid as the view tag, so this finds the
        // row built from the record inserted above.
        View row = label.findViewById(R.id.net_label_ll).findViewWithTag(8801L);
        row.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(label).getNextStartedActivityForResult();
        Activity ip = Launch.launch(asked.intent);
        ((TextView) ip.findViewById(R.id.ip_et)).setText("192.168.1.61");
        ip.findViewById(R.id.ok_btn).performClick();
        shadowOf(label).receiveResult(asked.intent, shadowOf(ip).getResultCode(), shadowOf(ip).getResultIntent());
        // Checking the row before leaving separates a failed result hand-back from a failed save.
        assertEquals("192.168.1.61", ((TextView) row.findViewById(R.id.printer_ip_et)).getText().toString());
        label.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The record is read back by the same uid 8801, so the new address must have been written
        // to that printer's record.
        SdkUserLabelPrinter stored = UserLabelPrinterDao.getInstance().queryByUid(8801L);
        assertNotNull(stored);
        assertEquals("192.168.1.61", stored.getAddress());
    }
}
