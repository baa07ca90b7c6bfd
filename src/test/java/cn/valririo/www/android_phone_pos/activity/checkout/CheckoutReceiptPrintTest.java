/*
 * Robolectric tests that a finished cash sale prints its receipt on a Bluetooth printer.
 * chooseTheBluetoothPrinter fakes an enabled adapter with one bonded device, picks that device on
 * the printer settings screen and reloads the printers. Each test then signs in and pays 5 in cash
 * for the water, which the assertions below show at 2.00 with change 3. receiptPrinted then waits
 * for RamState.bluetoothSocket and reads back the bytes written to it. The printer must be chosen
 * before the sale, because the sale's print step is what opens that socket.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.WholesalePrinterActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivityTest;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.fragment.WholesaleBluetoothPrinterFinderFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import hardware.my_printer.PrinterHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutReceiptPrintTest {

    /** The receipt printer: Bluetooth switched on and "BT Printer" chosen on the printer screen. */
    public static void chooseTheBluetoothPrinter() throws Exception {
        // The adapter is shadowed as enabled, and the one device is named and bonded, so the
        // finder's device list has a row at position 0 to click below.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(device).setName("BT Printer");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        Activity printers = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesalePrinterActivity.class));
        // The click brings up the finder fragment; after idling, the fragment is found by its
        // class name used as its tag.
        printers.findViewById(R.id.bluetooth_printer_ll).performClick();
        Launch.idle(1);
        View finder = printers.getFragmentManager()
                .findFragmentByTag(WholesaleBluetoothPrinterFinderFragment.class.getName()).getView();
        CheckBox bluetooth = finder.findViewById(cn.valririo.www.android_phone_pos.R.id.btCb);
        if (!bluetooth.isChecked()) { // the settings outlive a test
            bluetooth.performClick();
        }
        Launch.idle(1);
        ListView devices = finder.findViewById(R.id.devices_ls);
        // Clicks position 0, built from the list's own adapter, which is the single bonded device
        // set up above.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        Launch.idle(2);
        // what the sale screen does once the services are up (MainActivity.onSericeInitedOK)
        PrinterHelper.loadPrinters();
    }

    /** What the printer at the other end of the Bluetooth socket got, once the text until came (the receipt's header: 欢迎光临). */
    public static String receiptPrinted(String until) throws Exception {
        // Waits up to 50 × 100 ms, about 5 s, for the app to open the printer socket on its own
        // thread.
        for (int i = 0; i < 50 && RamState.bluetoothSocket == null; i++) {
            Thread.sleep(100);
        }
        assertTrue("no receipt printer was opened", RamState.bluetoothSocket != null);
        // The sink yields what the app writes to the socket's output stream. Its read blocks, so a
        // daemon thread drains it and cannot keep the test JVM alive after the test.
        final InputStream sink = shadowOf(RamState.bluetoothSocket).getOutputStreamSink();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                byte[] buf = new byte[512];
                // The loop stops when read returns 0 or -1; an exception, raised when the stream
                // is closed, also ends it.
                for (int n; (n = sink.read(buf)) > 0; ) {
                    // Locked because the test thread takes snapshots of the same buffer while this
                    // thread appends to it.
                    synchronized (bytes) {
                        bytes.write(buf, 0, n);
                    }
                }
            } catch (Exception e) {
                // the printer's end closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        String receipt = "";
        // Polls up to about 5 s until the decoded text contains until. Whatever has arrived is
        // returned even if until never shows, so a failing assertion prints the partial receipt.
        for (int i = 0; i < 50 && !receipt.contains(until); i++) {
            Thread.sleep(100);
            synchronized (bytes) {
                // The whole buffer is decoded again on each pass. A GB18030 character split at the
                // current end may decode wrongly for one pass, but later passes see the full
                // bytes.
                receipt = new String(bytes.toByteArray(), Charset.forName("GB18030"));
            }
        }
        return receipt;
    }

    @Test
    public void theSalesReceiptPrintsOnTheBluetoothPrinterOfThePrinterSettings() throws Exception {
        SignedInShop.signIn();
        chooseTheBluetoothPrinter();

        // a cash sale of the water, with the receipt switched on
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        // the sale screen's rows: the calculator's result, as MainActivity.onCaculateEvent keeps it
        List<Product> rows = RamState.sessionData.getSellingProducts();
        // Cleared first so the rows are not doubled in products if it already holds them.
        RamState.sessionData.saleData.products.clear();
        RamState.sessionData.saleData.products.addAll(rows);
        RamState.sessionData.saleData.productList.addAll(rows);
        Activity checkout = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class));
        checkout.onWindowFocusChanged(true);
        Launch.idle(1);
        // print_ll toggles the receipt switch, and its state outlives a test. It is clicked only
        // when off, since a click while on would switch printing off.
        if (!checkout.findViewById(R.id.print_ll).isActivated()) {
            checkout.findViewById(R.id.print_ll).performClick();
        }
        // Picks the amount taken and types 5 for the 2.00 sale, so OK leaves change 3.
        checkout.findViewById(R.id.real_take_ll).performClick();
        checkout.findViewById(R.id.num_5).performClick();
        checkout.findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        // The checkout finishing shows the sale completed before the receipt is read.
        assertTrue(checkout.isFinishing());

        String receipt = receiptPrinted("欢迎光临");
        // the item's row (its name wrapped in the name column) and the totals
        assertTrue(receipt, receipt.contains("农夫山泉矿泉水5"));
        // 总数：1 is the one item sold; 找零：3 is 5 taken minus 2.00.
        assertTrue(receipt, receipt.contains("总数：1"));
        assertTrue(receipt, receipt.contains("找零：3"));
    }

    /**
     * The sale screen's checkout (the new design) with 打印小票 ticked on its settings: a cash sale
     * of the water prints its receipt on the Bluetooth printer.
     */
    @Test
    public void aCashSaleOnTheNewCheckoutPrintsItsReceipt() throws Exception {
        SignedInShop.signIn();
        chooseTheBluetoothPrinter();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RamState.sessionData.addProduct(RamState.sessionData.searchProducts("农夫", 0).get(0));
        Launch.idle(2);
        Activity checkout = CheckoutNewActivityTest.checkoutOf(main);
        // Clears the click guard's last click time so the settings click is not dropped.
        DeviceUtil.resetClickTime();
        checkout.findViewById(R.id.right_iv).performClick();
        Launch.idle(1);
        // The settings screen that right_iv started from the checkout.
        Activity settings = Launch.follow(checkout, 1);
        ((CheckBox) settings.findViewById(R.id.print_receipt_cb)).setChecked(true);
        // Back leaves the settings screen with 打印小票 ticked, before the sale is paid.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        DeviceUtil.resetClickTime();
        ((View) Launch.withText(checkout.getWindow().getDecorView(), "现金").getParent()).performClick();
        Launch.idle(2);
        // The pay input screen is launched by hand, and its result is handed back to the checkout,
        // because the test delivers activity results itself.
        Intent input = shadowOf(checkout).getNextStartedActivity();
        Activity pay = Launch.launch(input);
        pay.findViewById(R.id.num_5).performClick();
        pay.findViewById(R.id.ok_btn).performClick();
        shadowOf(checkout).receiveResult(input, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Launch.idle(2);
        // finish_btn completes the paid sale; the receipt is printed from there.
        checkout.findViewById(R.id.finish_btn).performClick();
        Launch.idle(3);
        assertTrue(checkout.isFinishing());

        String receipt = receiptPrinted("欢迎光临");
        assertTrue(receipt, receipt.contains("农夫山泉矿泉水5"));
        assertTrue(receipt, receipt.contains("总数：1"));
        assertTrue(receipt, receipt.contains("找零：3"));
    }
}
